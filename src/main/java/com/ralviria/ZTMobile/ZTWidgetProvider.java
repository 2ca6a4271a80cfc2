/*
 * App widget provider that fills every widget of this provider with a fixed title and text. On
 * update it schedules a repeating alarm that broadcasts a custom action every 5000 ms, and each
 * broadcast re-renders all of this provider's widgets. Deleting the last widget cancels that
 * alarm.
 */
package com.ralviria.ZTMobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.fenreren.tianyi.R;

public class ZTWidgetProvider extends AppWidgetProvider {

	public static final String WIDGET_UPDATE_ACTION_STR = "android.appwidget.action.ZT_WIDGET_UPDATE";
	/**
	 * Static so any receiver instance in the process can cancel the alarm; it is null in a fresh
	 * process, so onDeleted rebuilds it.
	 */
	private static PendingIntent pendingIntent;
	/**
	 * An instance field, so its value lasts only as long as this receiver object.
	 */
	private boolean isInit = true;
	private SQLiteDatabase myDb;
	private String dbName;
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// The alarm is cancelled only once no widget of this provider is left. After a restart of
		// the process the same action and request code give the alarm's PendingIntent again.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ZTWidgetProvider.class)).length == 0) {
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (pendingIntent == null) {
				pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(WIDGET_UPDATE_ACTION_STR), 0);
			}
			alarm.cancel(pendingIntent);
			this.isInit = true;
		}
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the custom alarm action is handled here; super.onReceive still dispatches the
		// standard widget actions to onUpdate and onDeleted.
		if (WIDGET_UPDATE_ACTION_STR.equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			updateWidgets(context, manager, manager.getAppWidgetIds(new ComponentName(context, ZTWidgetProvider.class)));
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (isInit) {
			initWidgets(context);
		}
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}
	
	private void initWidgets(Context context) {
    	Intent intent = new Intent();
    	intent.setAction(WIDGET_UPDATE_ACTION_STR);

		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Repeats every 5000 ms, broadcasting the action that onReceive turns into updateWidgets.
		manager.setRepeating(AlarmManager.RTC, SystemClock.elapsedRealtime(), 5000, pendingIntent);
		this.isInit = false;
	}

	private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// An empty id array updates nothing.
		int N = appWidgetIds.length;
		
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];

			// A new RemoteViews is built for each widget; the texts are constants, so every widget
			// shows the same content.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.zt_widget_layout);
			
			String title = "天翼网厅知我心";
			String content = "只要你运气足够，iPhone 4S、iPad 2、苏宁易购5000元购物券统统归你所属！别再等...";
			views.setTextViewText(R.id.widget_tv_title, title);
			views.setTextViewText(R.id.widget_tv_content, content);

			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

}
