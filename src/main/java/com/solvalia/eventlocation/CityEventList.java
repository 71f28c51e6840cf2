/*
 * Parses the json extra into a list of rows: each element of the data array becomes a map from the
 * five KEYS names to strings, and SimpleAdapter copies each value into the view at the same index
 * of VIEWS.
 */
package com.solvalia.eventlocation;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.solvalia.R;
import com.solvalia.services.BcalendarListActivityHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one row for each event of the "data" array in the answer that bringEventList passes
 * under the "json" extra.
 */
public class CityEventList extends BcalendarListActivityHandler {

	/**
	 * Kept parallel: KEYS[i] is both the JSON field that is read and the adapter key shown in
	 * VIEWS[i].
	 */
	private static final String[] KEYS = { "event_info", "start_date", "start_time", "additional_info", "country" };
	private static final int[] VIEWS = { R.id.event_info, R.id.start_date, R.id.start_time, R.id.additionalinfo, R.id.eventcountry };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Map<String,String>> events = new ArrayList<Map<String,String>>();
		try {
			JSONArray data = new JSONObject(getIntent().getStringExtra("json")).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject event = data.getJSONObject(i);
				Map<String,String> row = new HashMap<String,String>();
				for (String key : KEYS) {
					// optString yields an empty string for an absent field, so every row still has
					// all five keys.
					row.put(key, event.optString(key));
				}
				events.add(row);
			}
		} catch (JSONException e) {
			showLoginTost(e.getMessage());
		}
		// Runs even after a parse failure, so the list shows whatever rows were built before it,
		// possibly none.
		setListAdapter(new SimpleAdapter(this, events, R.layout.event_list, KEYS, VIEWS));
	}
}
