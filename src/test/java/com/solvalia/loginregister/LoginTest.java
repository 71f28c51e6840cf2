/*
 * Walks a user without stored credentials through the login screen against a TestHost. A wrong
 * password shows the server's message and stores nothing. A right one with no events answer yet
 * ends in a toast, and a retry once the events answer exists opens CityEventList with that answer
 * and finishes Login.
 */
package com.solvalia.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvalia.MainActivity;
import com.solvalia.R;
import com.solvalia.TestHost;
import com.solvalia.eventlocation.CityEventList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Keys are completed with the username and password as written, since Uri.encode leaves plain
	 * letters unchanged.
	 */
	private static final String LOGIN = "/banglacalendar/services/users/login?data[username]=";
	private static final String EVENTS = "{\"success\":true,\"data\":[{\"event_info\":\"Pohela Boishakh\"}]}";

	private TestHost host;

	@Before
	public void serve() throws Exception {
		host = new TestHost();
		System.setProperty("events.server", host.url());
		host.answers.put(LOGIN + "rahim&data[password]=secret", "{\"success\":true}");
		// Only these two pairs are answered; any other pair gets a 404.
		host.answers.put(LOGIN + "rahim&data[password]=wrong", "{\"success\":false,\"message\":\"Wrong username or password\"}");
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void newUserLogsInAndSeesTheirEvents() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Taken without idling, since a MainActivity with no stored user has already started Login
		// during setup.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), opened.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, opened).setup().get();
		TextView error = (TextView) login.findViewById(R.id.login_error);

		logIn(login, "rahim", "wrong");
		// The error view stays empty until the server's answer is handled, so its length signals
		// that the answer has arrived.
		TestHost.idleUntil(() -> error.length() > 0);
		assertEquals("Wrong username or password", error.getText().toString());
		assertNull(login.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("username", null));

		logIn(login, "rahim", "secret");
		// The events URI has no answer yet, so after a successful login the host returns 404 and
		// the app shows a toast instead of opening the list.
		TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		host.answers.put("/banglacalendar/services/events/allEvent?data[username]=rahim", EVENTS);
		logIn(login, "rahim", "secret");
		TestHost.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent list = shadowOf(login).getNextStartedActivity();
		assertEquals(CityEventList.class.getName(), list.getComponent().getClassName());
		// The json extra is the events body, unchanged.
		assertEquals(EVENTS, list.getStringExtra("json"));
		assertEquals("rahim", login.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("username", null));
		// Login finishes itself once the list is opened.
		assertTrue(login.isFinishing());
	}

	private static void logIn(Login login, String username, String password) {
		((EditText) login.findViewById(R.id.loginusername)).setText(username);
		((EditText) login.findViewById(R.id.loginPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}
}
