/*
 * Provides the ListActivity counterpart of BcalendarActivityHandler: the same two RxJava HTTP
 * flows and "Login" preference helpers, plus a progress dialog. bringEventList appends the stored
 * username to EVENT_URL and fetches on a new thread. Back on the main thread, it opens
 * CityEventList when "success" is true. getServiceResponse fetches whatever requesturl() returns
 * and hands the parsed JSON to resposeurl(). Unlike the public ones in BcalendarActivityHandler,
 * these two hooks are package-private here.
 */
package com.solvalia.services;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.widget.Toast;

import com.solvalia.eventlocation.CityEventList;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;
import rx.util.functions.Action1;

public class BcalendarListActivityHandler extends ListActivity {

	/**
	 * The username is appended unescaped; a null username becomes "null".
	 */
	protected String EVENT_URL=System.getProperty("events.server", "http://dev.events-host.example")+"/banglacalendar/services/events/allEvent?data[username]=";
	/**
	 * Null until onPreExecute runs; each call to onPreExecute replaces it with a new dialog.
	 */
	protected ProgressDialog pDialog; // for progress dialogue
	protected void bringEventList()
	{	
		
		// Nothing is fetched until the subscribe call below, and the function emits at most one
		// JSONObject.
		Observable<JSONObject> observable=Observable.create(new Observable.OnSubscribeFunc<JSONObject>() {

			@Override
			public Subscription onSubscribe(Observer<? super JSONObject> observer) {
				
				HttpResponse response = null;
		
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				String url=EVENT_URL+getUsername();
				request.setURI(new URI(url));
				response = httpClient.execute(request);
				
				
				
			} catch (URISyntaxException e) 
			{
				observer.onError(e);
			}

			catch (ClientProtocolException e) 
			{
				observer.onError(e);
				
			} catch (IOException e) 
			{
				observer.onError(e);
			}

			// Reached with null after a caught URI or connection error, so nothing further is
			// emitted.
			if (response == null) {
				return Subscriptions.empty();
			}
			
			try {
					// Any status with a body is parsed; text that is not JSON ends in onError via
					// JSONException.
					String html = EntityUtils.toString(response.getEntity());
					System.out.println(html);
					JSONObject obj = new JSONObject(html);
					observer.onNext(obj);
					observer.onCompleted();
			 
			} catch (ParseException e) 
			{
				observer.onError(e);
			} catch (IOException e) 
			{
				observer.onError(e);
			} catch (JSONException e) 
			{
				observer.onError(e);
			}

				// Empty subscription: unsubscribing cannot abort the blocking request.
				return Subscriptions.empty();
			}

		});//end of observable 

			observable.subscribeOn(Schedulers.newThread()). // run the request on a new thread
			observeOn(AndroidSchedulers.mainThread()). // and notify on the main thread
			subscribe( new Action1<JSONObject>() {

				@Override
				public void call(JSONObject args) {
					try {
						
						// getBoolean throws JSONException when "success" is absent or not a
						// boolean, and that is shown as a toast. A false value leaves the screen
						// unchanged.
						if(args.getBoolean("success"))
						{
							
							Intent cityeventshow=new Intent(getApplicationContext(),CityEventList.class);
							cityeventshow.putExtra("json", args.toString());
							startActivity(cityeventshow);
							onStop();
							finish();
						}
					} catch (JSONException e) {
						showLoginTost(e.getMessage());
					}
					
					
				}
				  
			  }
			
			  , new Action1<Throwable>() {

				  @Override
				public void call(final Throwable error) {
					  // URI, network and parse failures all end here as a short toast on the main
					  // thread.
					  showLoginTost(error.getMessage());
				
				}
			  });
		
	

		
	}
	
	/**
	 * Builds and shows a dialog, so it must run on the main thread. The dialog is cancelable, so
	 * the back key dismisses it.
	 */
	public void onPreExecute(){
		pDialog = new ProgressDialog(this);
        pDialog.setMessage("");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
	}
	
	//Shortcut to make toast
		protected void showLoginTost(String msg)
		{
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	
	
	// To get username from login shared preference
	protected String getUsername() 
	{
		// Returns null when nothing is stored under "username".
		return getSharedPreferences("Login",MODE_PRIVATE).getString("username", null);
		
	}
	
	
	// To get username from login shared preference
	protected String isLogin() 
	{
		// Reads the same key as getUsername and returns the same value.
		return getSharedPreferences("Login",MODE_PRIVATE).getString("username", null);
	}
	
	/**
	 * Package-private here, so only subclasses in com.solvalia.services can override it.
	 * Elsewhere getServiceResponse keeps calling this method.
	 */
	String requesturl(){
		return "";	
	}
	
	/**
	 * The default ignores the response; overrides receive it on the main thread from
	 * getServiceResponse.
	 */
	void resposeurl(JSONObject args){
		
	}
	
	protected void getServiceResponse()
	{	
		
		Observable<JSONObject> observable=Observable.create(new Observable.OnSubscribeFunc<JSONObject>() {

			@Override
			public Subscription onSubscribe(Observer<? super JSONObject> observer) {
				
				HttpResponse response = null;
		
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				
				// An address that new URI cannot parse reaches onError as URISyntaxException.
				request.setURI(new URI(requesturl()));
				response = httpClient.execute(request);
				
				
				
			} catch (URISyntaxException e) 
			{
				observer.onError(e);
			}

			catch (ClientProtocolException e) 
			{
				observer.onError(e);
				
			} catch (IOException e) 
			{
				observer.onError(e);
			}

			if (response == null) {
				return Subscriptions.empty();
			}
			
			try {
					String html = EntityUtils.toString(response.getEntity());
					System.out.println(html);
					JSONObject obj = new JSONObject(html);
					observer.onNext(obj);
					observer.onCompleted();
			 
			} catch (ParseException e) 
			{
				observer.onError(e);
			} catch (IOException e) 
			{
				observer.onError(e);
			} catch (JSONException e) 
			{
				observer.onError(e);
			}
			
			

				return Subscriptions.empty();
			}

		});//end of observable 

			observable.subscribeOn(Schedulers.newThread()). // run the request on a new thread
			observeOn(AndroidSchedulers.mainThread()). // and notify on the main thread
			subscribe( new Action1<JSONObject>() {

				@Override
				public void call(JSONObject args) {
					
					// Every parsed object is forwarded without a "success" check.
					resposeurl(args);
					
					
					
				}
				  
			  }
			
			  , new Action1<Throwable>() {

				  @Override
				public void call(final Throwable error) {
					  showLoginTost(error.getMessage());
				
				}
			  });
		
	

		
	}
	

	// Write shared value
	protected void setvalue(Map<String,String> mp)
	{
	
		SharedPreferences sp=getSharedPreferences("Login", MODE_PRIVATE);
		SharedPreferences.Editor Ed=sp.edit();
		 // Entries are removed from the caller's map while they are copied, so it is empty
		 // afterward. A map whose iterator cannot remove throws UnsupportedOperationException.
		 Iterator<Map.Entry<String, String>> it = mp.entrySet().iterator();
		    while (it.hasNext()){
		        Map.Entry<String,String>  pairs=it.next();
		        Ed.putString(pairs.getKey(),pairs.getValue());
		        it.remove();
		        
		    }
		    
		// commit blocks until the write finishes, and its result is ignored.
		Ed.commit();
	
	}
	

}
