/*
 * Drives the home screen widget in Robolectric against a TestHost that serves the backgrounds
 * answer for today's date. Each answer entry pairs a date range with a square PNG of a size no
 * other entry uses, so the width of the bitmap the widget shows reveals which entry it picked. The
 * tests check the text fields against BanglaCalendarService, the choice of image, and that the
 * refresh alarm reschedules itself.
 */
package com.solvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvalia.services.BanglaCalendarService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BanglaCalendarWidgetTest {

	private TestHost host;
	private String request;

	@Before
	public void serve() throws Exception {
		host = new TestHost();
		// Set before any widget exists, so its download goes to this host.
		System.setProperty("backgrounds.server", host.url());
		// TestHost answers only this exact URI, so a request for another date gets a 404.
		request = "/banglacalendar/services/backgrounds/backgrounds?data[date]=" + day(0);
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void showsTodayAndTheImageOfTheShortestRangeHoldingIt() throws Exception {
		// Today lies in three ranges: -400..400 spans 801 days, -1..1 three days and 0..0 one day,
		// while -900..-800 misses. The one-day range should win, so the expected width is 3.
		host.answers.put(request, "{\"data\":[" + entry(-400, 400, 8) + "," + entry(-1, 1, 4) + "," + entry(0, 0, 3) + "," + entry(-900, -800, 2) + "]}");
		// the process loaded both classes yesterday
		setStatic(BanglaCalendarWidget.class, "cal", calendar(-1));
		setStatic(DownloadBitmap.class, "formattedDate", day(-1));
		View widget = addWidget();

		BanglaCalendarService service = new BanglaCalendarService();
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		// Compared with the service's output for today, which fails if the widget kept the
		// yesterday values planted above.
		assertEquals(service.getbangladate(today), ((TextView) widget.findViewById(R.id.dateview)).getText().toString());
		assertEquals(service.get_dayname(), ((TextView) widget.findViewById(R.id.dayname)).getText().toString());
		assertEquals(3, image(widget).getWidth());
	}

	@Test
	public void alarmRefreshesTheWidget() throws Exception {
		host.answers.put(request, "{\"data\":[" + entry(-1, 1, 4) + "]}");
		addWidget();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// Fires the alarm that adding the widget scheduled.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		TestHost.awaitAsyncTasks();
		// One request comes from adding the widget and one from the refresh the alarm caused.
		assertEquals(2, host.served.get());
		// The refresh replaces its alarm rather than adding a second, and the new one lies ahead.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > SystemClock.elapsedRealtime());
	}

	@Test
	public void leavesTheImageEmptyWhenNoRangeHoldsToday() throws Exception {
		// One range starts tomorrow and the other ended yesterday, so neither holds today.
		host.answers.put(request, "{\"data\":[" + entry(1, 30, 4) + "," + entry(-30, -1, 4) + "]}");
		View widget = addWidget();

		assertEquals(new BanglaCalendarService().get_dayname(), ((TextView) widget.findViewById(R.id.dayname)).getText().toString());
		// The day name is still written even though no image is chosen.
		assertNull(image(widget));
	}

	/** Adds a widget as the home screen does and waits until its background download is done. */
	private View addWidget() throws InterruptedException {
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = manager.createWidget(BanglaCalendarWidget.class, R.layout.widget1);
		TestHost.awaitAsyncTasks();
		return manager.getViewFor(id);
	}

	private static Bitmap image(View widget) {
		return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
	}

	private static String entry(int from, int to, int size) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An all-black size by size image; only its dimensions matter.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
		// The two days are joined by cc; for example entry(0, 0, 3) gives a range from today to
		// today with a 3 by 3 image.
		return "{\"date_range\":\"" + day(from) + "cc" + day(to) + "\",\"bg_img\":\"" + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}";
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static String day(int offset) {
		// Uses yyyy-MM-dd, the form of both the request's date and date_range, whereas
		// getbangladate takes dd-MM-yyyy.
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar(offset).getTime());
	}

	private static Calendar calendar(int offset) {
		Calendar cal = Calendar.getInstance();
		// Calendar.add carries across month and year ends, so offsets of hundreds of days still
		// give valid dates.
		cal.add(Calendar.DATE, offset);
		return cal;
	}
}
