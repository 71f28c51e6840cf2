package com.solvalia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.widget.CalendarView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solvalia.services.BanglaCalendarService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
public class BanglaCalendarWidget extends AppWidgetProvider {


	/**
	 * These statics are evaluated once, at class load, so cal and formattedDate keep that moment
	 * until the process restarts.
	 */
	private static Calendar cal = Calendar.getInstance();
	private static SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");
	private static String formattedDate = dateformat.format(cal.getTime());

	private static String CLOCK_WIDGET_UPDATE  = "CLOCK_WIDGET_UPDATE";

	BanglaCalendarService calendabangla = new BanglaCalendarService();
	/**
	 * Computed once for each provider instance.
	 */
	private final String dayname = calendabangla.get_dayname();

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// The alarm's action shows a toast and updates every widget. super.onReceive still
		// dispatches the standard widget broadcasts to onUpdate and the others.
		if (CLOCK_WIDGET_UPDATE.equals(intent.getAction())) {
			Toast.makeText(context, "onReceiver()", Toast.LENGTH_LONG).show();
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, BanglaCalendarWidget.class)));
		}
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		Log.i("BanglaCalendarwidget", "Updating widgets " + Arrays.asList(appWidgetIds));

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			Intent intent = new Intent(context, MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

			Intent fullcalendar = new Intent(context,CalendarView.class);
			PendingIntent fullcalendarpending = PendingIntent.getActivity(context, 0, fullcalendar, 0);

			Intent intent2 = new Intent(context, BanglaCalendarWidget.class);
			intent2.setAction(CLOCK_WIDGET_UPDATE);
			PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent2, 0);
			AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

			// Cancelling the matching PendingIntent first keeps repeated onUpdate calls from
			// stacking alarms. The interval is 60 * 1000 = 60000 ms, and the first alarm comes one
			// interval from now, as the alarm itself runs this method.
			alarm.cancel(pending);
			long interval = 60*1000;//1 min
			alarm.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime()+interval, interval, pending);

			// The date of this update, not the static cal's class-load date.
			String formattedDate = dateformat.format(Calendar.getInstance().getTime());
			formattedDate = calendabangla.getbangladate(formattedDate);

			RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget1);
			views.setOnClickPendingIntent(R.id.dateview, pendingIntent);
			views.setOnClickPendingIntent(R.id.imageView1, fullcalendarpending);
			views.setOnClickPendingIntent(R.id.dayname, pendingIntent);
			views.setTextViewText(R.id.dateview, formattedDate);
			views.setTextViewText(R.id.dayname, dayname);

			// The download runs asynchronously. The update below shows the text at once, and
			// onPostExecute pushes the same views again with the image. The string argument is not
			// read.
			new DownloadBitmap(views,appWidgetId,appWidgetManager,context).execute("MyTestString");

			// Tell the AppWidgetManager to perform an update on the current app widget 
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}



	public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,int appWidgetId ) {

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget1);
		String formattedDate = dateformat.format(Calendar.getInstance().getTime());
		// The widget id is prefixed in brackets, for example "[5]".
		updateViews.setTextViewText(R.id.dateview, "[" + appWidgetId +"]" +formattedDate);
		updateViews.setTextViewText(R.id.dayname, "[" + appWidgetId +"]" +dayname);

		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		Toast.makeText(context, "updateAppWidget(): " + appWidgetId +"\n" +formattedDate, Toast.LENGTH_LONG).show();

	}
}
