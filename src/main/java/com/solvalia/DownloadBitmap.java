/*
 * Fetches, off the main thread, the background image for one widget and puts it into that widget's
 * views. doInBackground requests the date-stamped URL, turns the JSON "data" array into a
 * date_range to bg_img map via getallimages, stores it with BackgroundImageStore, then reads back
 * the image for today; onPostExecute sets it on imageView1 and pushes the views through the
 * AppWidgetManager. Any failure is printed and yields a null bitmap.
 */
package com.solvalia;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.solvalia.services.BanglaCalendarService;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadBitmap extends AsyncTask<String,Void,Bitmap> {
	private final RemoteViews views;
	private final int WidgetID;
	private final AppWidgetManager WidgetManager;
	private static Calendar cal = Calendar.getInstance();
	private static SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Fixed at class load, so the request URL takes the date of each download instead.
	 */
	private static String formattedDate = dateformat.format(cal.getTime()); 
	BanglaCalendarService calendabangla = new BanglaCalendarService();
	/**
	 * The server base comes from the backgrounds.server system property, with a built-in default
	 * when it is unset; the date is formatted when this instance is created.
	 */
	private final String url=System.getProperty("backgrounds.server", "http://dev.calendar-backgrounds.example")+"/banglacalendar/services/backgrounds/backgrounds?data[date]="+dateformat.format(Calendar.getInstance().getTime());
	DefaultHttpClient httpClient = new DefaultHttpClient();
	HttpPost httpPost = new HttpPost(url);
	Map<String,Bitmap> bgimages =null;
	BackgroundImageStore imgstore = null;
	Context currentcontext = null;
	
	/**
	 * The views, ID and manager are kept for onPostExecute, which runs on the main thread after
	 * the download.
	 */
	public DownloadBitmap(RemoteViews views, int appWidgetID,AppWidgetManager appWidgetManager,Context context) {
		 		        
        // Save the remote views and widget ID, so we can update the widget later
		this.views = views;
        WidgetID = appWidgetID;
        WidgetManager = appWidgetManager;
        currentcontext = context;
        imgstore = new BackgroundImageStore(context);
    }
	@Override
	protected Bitmap doInBackground(String... params) {
		 
		Bitmap decodedByte = null;
		 
	    try {
	    	
	    	HttpClient client = new DefaultHttpClient();
    		HttpGet request = new HttpGet();
    		request.setURI(new URI(url));
    		HttpResponse response = client.execute(request);
    		HttpEntity entity = response.getEntity();
    		String responseText = EntityUtils.toString(entity);
    		JSONObject jsonObj = new JSONObject(responseText); 
    		// Stored ranges persist in preferences, so getBGImage weighs both this response and
    		// any ranges kept from earlier downloads.
    		imgstore.setBGvalue(getallimages(jsonObj));
    	    decodedByte = imgstore.getBGImage();
        
	      System.out.println(decodedByte);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return(decodedByte);
		
	}
	
	public Map<String,String> getallimages(JSONObject jsonResponse) throws JSONException {
		

	      // holds the JSON data array
	      JSONArray jsonMainNode = jsonResponse.optJSONArray("data");
	      
	      Map<String,String> OutputData = new HashMap<String,String>();
	      // get the length of the JSON data array
	      int lengthJsonArr = jsonMainNode.length();  
	      // If "data" was missing or not an array, jsonMainNode is null and the length call above
	      // throws; doInBackground catches it.
	      for(int i=0; i < lengthJsonArr; i++) {
	        JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
	        // A missing date_range or bg_img makes getString throw JSONException; a repeated
	        // date_range keeps the later image.
	        OutputData.put(jsonChildNode.getString("date_range"),jsonChildNode.getString("bg_img"));
	      }
	      return OutputData;
	   }
    @Override protected void onPostExecute(Bitmap decodedByte) {

        // Update the remote views and notify the AppWidgetManager
        views.setImageViewBitmap(R.id.imageView1, decodedByte);
        // decodedByte is null when doInBackground failed, and the views are still pushed with it.
        WidgetManager.updateAppWidget(WidgetID, views);
    }
}
