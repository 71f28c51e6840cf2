/*
 * Runs two background HTTP GET flows built on RxJava. bringEventList fetches events for the
 * username saved in the "Login" preferences; when the JSON "success" field is true, it opens
 * CityEventList with the body and finishes this screen. getServiceResponse fetches the address
 * from requesturl() and passes the parsed JSON to resposeurl(). Each request runs on a new thread
 * and its result arrives on the main thread, and failures appear as a toast. setvalue writes the
 * same preferences that getUsername and isLogin read.
 */
package com.solvalia.services;

import android.app.Activity;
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

public class BcalendarActivityHandler extends Activity {

	/**
	 * The base comes from the "events.server" system property when it is set. The username is
	 * appended unescaped, so a null username becomes the text "null", and characters illegal in a
	 * URI make new URI throw URISyntaxException.
	 */
	protected String EVENT_URL=System.getProperty("events.server", "http://dev.events-host.example")+"/banglacalendar/services/events/allEvent?data[username]=";
	
	protected void bringEventList()
	{	
		
		// The request runs inside the subscribe function, so nothing is sent until subscribe is
		// called below. At most one JSONObject is emitted.
		Observable<JSONObject> observable=Observable.create(new Observable.OnSubscribeFunc<JSONObject>() {

			@Override
			public Subscription onSubscribe(Observer<? super JSONObject> observer) {
				
				// Stays null when any of the three exceptions is caught, so the check below
				// returns right after onError.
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

			if (response == null) {
				return Subscriptions.empty();
			}
			
			try {
					// The whole body is read whatever the HTTP status. A body that is not a JSON
					// object raises JSONException, which is reported through onError.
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

				// The returned subscription has nothing to cancel, so unsubscribing does not stop
				// a request in progress.
				return Subscriptions.empty();
			}

		});//end of observable 

			observable.subscribeOn(Schedulers.newThread()). // run the request on a new thread
			observeOn(AndroidSchedulers.mainThread()). // and notify on the main thread
			subscribe( new Action1<JSONObject>() {

				@Override
				public void call(JSONObject args) {
					try {
						
						// A missing or non-boolean "success" throws JSONException and becomes a
						// toast; a false value does nothing.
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
					  showLoginTost(error.getMessage());
				
				}
			  });
		
	

		
	}
	//Shortcut to make toast
		protected void showLoginTost(String msg)
		{
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	
	
	// To get username from login shared preference
	protected String getUsername() 
	{
		// Null when no username has been saved.
		return getSharedPreferences("Login",MODE_PRIVATE).getString("username", null);
		
	}
	
	
	// To get username from login shared preference
	protected String isLogin() 
	{
		return getSharedPreferences("Login",MODE_PRIVATE).getString("username", null);
	}
	
	/**
	 * Hook for getServiceResponse: subclasses return the full address to fetch.
	 */
	public String requesturl(){
		return "";	
	}
	
	/**
	 * Called on the main thread with each parsed response from getServiceResponse; the default
	 * ignores it.
	 */
	public void resposeurl(JSONObject args){
		
	}
	
	public void onPreExecute(){
		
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
					
					// No "success" check is made here; the override decides what the JSON means.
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
		 // Removing through the iterator empties the caller's map as entries are copied. A map
		 // whose iterator cannot remove throws UnsupportedOperationException.
		 Iterator<Map.Entry<String, String>> it = mp.entrySet().iterator();
		    while (it.hasNext()){
		        Map.Entry<String,String>  pairs=it.next();
		        Ed.putString(pairs.getKey(),pairs.getValue());
		        it.remove();
		        
		    }
		    
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		Ed.commit();
	
	}
	

}
