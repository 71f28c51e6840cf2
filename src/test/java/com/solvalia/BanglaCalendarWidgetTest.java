package com.solvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvalia.services.BanglaCalendarService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BanglaCalendarWidgetTest {

	private TestHost host;
	private String request;

	@Before
	public void serve() throws Exception {
		host = new TestHost();
		System.setProperty("backgrounds.server", host.url());
		request = "/banglacalendar/services/backgrounds/backgrounds?data[date]=" + day(0);
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void showsTodayAndTheImageOfTheShortestRangeHoldingIt() throws Exception {
		host.answers.put(request, "{\"data\":[" + entry(-400, 400, 8) + "," + entry(-1, 1, 4) + "," + entry(-900, -800, 2) + "]}");
		View widget = addWidget();

		BanglaCalendarService service = new BanglaCalendarService();
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		assertEquals(service.getbangladate(today), ((TextView) widget.findViewById(R.id.dateview)).getText().toString());
		assertEquals(service.get_dayname(), ((TextView) widget.findViewById(R.id.dayname)).getText().toString());
		assertEquals(4, image(widget).getWidth());
	}

	@Test
	public void leavesTheImageEmptyWhenNoRangeHoldsToday() throws Exception {
		host.answers.put(request, "{\"data\":[" + entry(1, 30, 4) + "]}");
		View widget = addWidget();

		assertEquals(new BanglaCalendarService().get_dayname(), ((TextView) widget.findViewById(R.id.dayname)).getText().toString());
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
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
		return "{\"date_range\":\"" + day(from) + "cc" + day(to) + "\",\"bg_img\":\"" + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}";
	}

	private static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}
}
