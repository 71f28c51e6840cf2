/*
 * Walks the app screen by screen. open() starts each activity the app asks for, plays the user
 * where a login form and credentials are given, waits for the app to react, prints what changed
 * and hands back the next started intent. When a screen starts nothing, the walk ends and a widget
 * is added and printed. Screens become text through describe(), a depth-first pass over the
 * visible views.
 */
package com.solvalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvalia.loginregister.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in Robolectric as Android and a user at the screen would, against the
 * servers that -Devents.server and -Dbackgrounds.server name, and prints each screen. Its name
 * keeps it out of `mvn test`; the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Intent next = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// open returns null once a screen starts no activity, which ends the walk.
		while (next != null) {
			next = open(next);
		}

		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = manager.createWidget(BanglaCalendarWidget.class, R.layout.widget1);
		// Waits for the widget's background download before reading its views.
		TestHost.awaitAsyncTasks();
		View widget = manager.getViewFor(id);
		Bitmap image = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		System.out.println("== Home screen widget");
		System.out.println("date:    " + ((TextView) widget.findViewById(R.id.dateview)).getText());
		System.out.println("weekday: " + ((TextView) widget.findViewById(R.id.dayname)).getText());
		// The bitmap may be null, which is printed as none.
		System.out.println("image:   " + (image == null ? "none" : image.getWidth() + "x" + image.getHeight()));
	}

	/** Starts the activity, acts as the user, waits for where the app goes; returns what it started next. */
	private static Intent open(Intent intent) throws Exception {
		// asSubclass throws ClassCastException if the intent names a class that is not an
		// Activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so onCreate's work has begun
		// when it returns.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		String shown = screen(activity);
		System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		System.out.print(shown);

		String username = System.getProperty("username");
		String password = System.getProperty("password");
		// Typing happens only when both properties are set; without them the login screen is
		// printed and the wait below times out.
		if (activity instanceof Login && username != null && password != null) {
			((EditText) activity.findViewById(R.id.loginusername)).setText(username);
			((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
			activity.findViewById(R.id.btnLogin).performClick();
			System.out.println("(typed " + username + " and a password, pressed the login button)");
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		// Both baselines are taken after typing and clicking, so the typed text itself is not
		// mistaken for the app's reaction.
		String before = screen(activity);
		try {
			// Ends on any sign of progress: a started activity, a toast other than the captured
			// one, or a changed screen, checked while the main looper is idled.
			TestHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
					|| ShadowToast.getTextOfLatestToast() != toast || !screen(activity).equals(before));
		} catch (AssertionError nothingHappened) {
			// the app stays where it is
		}
		if (ShadowToast.getTextOfLatestToast() != toast) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (!screen(activity).equals(before)) {
			System.out.println("== " + screen.getSimpleName() + " now shows");
			System.out.print(screen(activity));
		}
		// getNextStartedActivity removes the intent from the queue and gives null when nothing was
		// started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// Hidden or gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		} else if (view instanceof EditText) {
			EditText field = (EditText) view;
			// For password fields each character prints as a star, so the length shows but not the
			// text.
			boolean secret = (field.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
			out.append("  ").append(field.getHint()).append(": [")
					.append(secret ? field.getText().toString().replaceAll(".", "*") : field.getText()).append("]\n");
		} else if (view instanceof Button) {
			out.append("  (").append(((Button) view).getText()).append(")\n");
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append("\n");
		}
	}
}
