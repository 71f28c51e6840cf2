/*
 * Stores background images in a private preferences file keyed by date range and picks one for
 * today. After setBGvalue writes entries, getBGImage passes each stored entry to filterimages,
 * which records in map the images whose range contains today, and decodes the one getDesiredBG
 * ranks first: the shortest range.
 */
package com.solvalia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class BackgroundImageStore {

	Context currentcontext = null;
	public HashMap<String, Integer> map = new HashMap<String, Integer>();

	BackgroundImageStore(Context context) {
		currentcontext = context;
	}

	protected void setBGvalue(Map<String, String> mp) {
		SharedPreferences sp = currentcontext.getSharedPreferences("BGImage",Context.MODE_PRIVATE);
		SharedPreferences.Editor Ed = sp.edit();
		for (Iterator<Map.Entry<String, String>> it = mp.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> pairs = it.next();
			Ed.putString(pairs.getKey(), pairs.getValue());
			// Each entry is removed once staged, so the caller's map is empty afterwards; commit
			// then writes all staged values in one step.
			it.remove();
		}
		Ed.commit();

	}

	protected Bitmap getBGImage() {

		System.out.println("get image ....");
		SharedPreferences sp = currentcontext.getSharedPreferences("BGImage",Context.MODE_PRIVATE);
		Map<String, String> mp = (Map<String, String>) sp.getAll();

		for (Iterator<Map.Entry<String, String>> it = mp.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> pairs = it.next();
			filterimages(pairs);
			it.remove();
		}

		return stringToBitmap(getDesiredBG());

	}

	public Bitmap stringToBitmap(String encodedImage) {
		System.out.println("got string!!!"+encodedImage);
	    // Base64.decode throws on malformed input, and decodeByteArray returns null when the bytes
	    // are not a supported image format.
	    byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
	    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	    System.out.println("converted to Bitmap...");
	    System.out.println("decoded byte  "+decodedByte);
	    return decodedByte;
	}


	public String currentdate() {

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = dateformat.format(cal.getTime());
		return formattedDate;
	}

	void filterimages(Map.Entry<String, String> date_image) {

		// keys have the form "<start>cc<end>"
		String[] x = date_image.getKey().split("cc");

		try {
			// Today is formatted then parsed back, so it lands at midnight like the parsed bounds
			// and compares to them by day alone.
			Date tg = stringToDate(currentdate());
			Date st = stringToDate(x[0]);
			Date ed = stringToDate(x[1]);

			if (isWithinRange(tg, st, ed)) {
				// A key without "cc" leaves x with one element, so x[1] throws and, like a parse
				// failure, the entry is skipped by the catch below. A repeated image string keeps
				// the last range seen.
				map.put(date_image.getValue(), daydifference(st,ed));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	int daydifference(Date start,Date end){
		
		int MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
		// MILLISECS_PER_DAY is 86400000, which fits in an int; two bounds 30 days apart give
		// 2592000000 / 86400000 = 30, and the division truncates any part day.
		int x=(int) ((end.getTime()-start.getTime())/MILLISECS_PER_DAY);
		return x;
	}

	Date stringToDate(String time) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dat = sdf.parse(time);
		return dat;
	}

	/**
	 * Both bounds are inclusive, so a range is matched on its start and end day too.
	 */
	Boolean isWithinRange(Date testDate, Date startDate, Date endDate) {
		return !testDate.before(startDate) && !testDate.after(endDate);
	}
	
	class ValueComparator implements Comparator<String> 
	{

		   Map<String, Integer> base;
		 
		    public ValueComparator(Map<String, Integer> base) {
		        this.base = base;
		    }
		 
		  // Note: this comparator imposes orderings that are inconsistent with equals.    
		    public int compare(String a, String b) 
		    {
		        if (base.get(a) >= base.get(b)) {
		            return 1;
		        } else {
		            return -1;
		        } // returning 0 would merge keys
		    }

	}
	
	// picks the image whose date range is the shortest
	String getDesiredBG(){
		
		ValueComparator bvc =  new ValueComparator(map);
	    TreeMap<String,Integer> sorted_map = new TreeMap<String,Integer>(bvc);
	    sorted_map.putAll(map);
		// The comparator sorts by ascending day count, so the first entry holds the smallest one,
		// e.g. a 3-day range beats a 30-day one.
		return sorted_map.firstEntry().getKey();
	};
	

}
