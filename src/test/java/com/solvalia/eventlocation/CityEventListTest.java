/*
 * Starts from a user already stored in the Login preferences. MainActivity asks the events service
 * for that user's events and opens CityEventList with the answer, which then shows one row per
 * event. A second test checks that an unsuccessful answer opens nothing and shows no toast, while
 * an unreachable server gives a toast with the connection error.
 */
package com.solvalia.eventlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solvalia.MainActivity;
import com.solvalia.R;
import com.solvalia.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityEventListTest {

	/**
	 * The user name in this query must be the one stored in setup, or the host answers 404.
	 */
	private static final String EVENTS = "/banglacalendar/services/events/allEvent?data[username]=karim";

	private TestHost host;

	@Before
	public void storeUserAndServe() throws Exception {
		// commit writes synchronously, so the name is stored before MainActivity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("username", "karim").commit();
		host = new TestHost();
		System.setProperty("events.server", host.url());
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void storedUserSeesEachEventsFields() throws Exception {
		host.answers.put(EVENTS, "{\"success\":true,\"data\":["
				+ "{\"event_info\":\"Boi mela\",\"start_date\":\"2027-02-01\",\"start_time\":\"10:00\",\"additional_info\":\"Bangla Academy\",\"country\":\"Bangladesh\"},"
				+ "{\"event_info\":\"Nobanno\",\"start_date\":\"2027-11-16\",\"start_time\":\"09:00\",\"additional_info\":\"Harvest\",\"country\":\"India\"}]}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fetch runs off the main thread, so the test polls until an activity has been
		// started.
		TestHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(CityEventList.class.getName(), opened.getComponent().getClassName());

		// Builds the list from exactly the intent MainActivity sent, extras included.
		CityEventList list = Robolectric.buildActivity(CityEventList.class, opened).setup().get();
		assertEquals(2, list.getListAdapter().getCount());
		// Position 1 is the second event; checking each view shows that every KEYS entry lands in
		// its matching VIEWS id.
		View row = list.getListAdapter().getView(1, null, list.getListView());
		assertEquals("Nobanno", text(row, R.id.event_info));
		assertEquals("2027-11-16", text(row, R.id.start_date));
		assertEquals("09:00", text(row, R.id.start_time));
		assertEquals("Harvest", text(row, R.id.additionalinfo));
		assertEquals("India", text(row, R.id.eventcountry));
	}

	@Test
	public void failedAnswerOpensNothingAndDownServerShowsTheError() throws Exception {
		host.answers.put(EVENTS, "{\"success\":false,\"message\":\"No such user\"}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.idleUntil(() -> host.served.get() == 1);
		// A failed answer produces no signal to wait for, so a short pause and a final idle give
		// the app time to react before asserting that it did nothing.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());

		// With the server stopped, the next connection is refused and that error reaches a toast.
		host.stop();
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
