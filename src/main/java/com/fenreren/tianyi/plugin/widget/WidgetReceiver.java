/*
 * Drives two self-repeating loops. A refresh broadcast, or device boot, starts WidgetService with
 * the refresh action and schedules another refresh broadcast 2 s later. An update broadcast starts
 * the service with the update action and schedules the next update one hour later. Each alarm is
 * one-shot and is re-armed only when its broadcast arrives, so a loop stops if a broadcast is not
 * delivered.
 */
package com.fenreren.tianyi.plugin.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 窗口超时广播，处理桌面刷新
 * 
 */
public class WidgetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 处理刷新及开机启动
		if ("com.fenreren.tianyi.plugin.widget.action.refresh".equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)) {

			// 启动桌面服务，进入处理执行显示
			Intent widgetService = new Intent(context.getApplicationContext(), WidgetService.class);
			widgetService.setAction("com.fenreren.tianyi.plugin.widget.action.refresh");
			// Gives the manager this context before the service is started.
			WidgetWindowManager.initContext(context);
			context.startService(widgetService);
			// 通过延迟广播，循环执行
			Intent refreshAlarmIntent = new Intent("com.fenreren.tianyi.plugin.widget.action.refresh");
			// 刷新间隔（单位：毫秒）
			Integer refreshInterval = 2000;
			// 设置
			int ALARM_TYPE = AlarmManager.ELAPSED_REALTIME;
			// Request code and flags are both 0; the refresh and update intents differ in action,
			// so they yield separate PendingIntents and the two alarms do not replace each other.
			PendingIntent operation = PendingIntent.getBroadcast(context, 0, refreshAlarmIntent, 0);
			AlarmManager refreshAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the
			// device; a due alarm fires when the device next wakes.
			refreshAlarm.set(ALARM_TYPE, SystemClock.elapsedRealtime() + refreshInterval, operation);

		} else if ("com.fenreren.tianyi.plugin.widget.action.update".equals(action)) { // 处理广播更新

			// 启动桌面服务，进入处理执行更新
			Intent widgetService = new Intent(context.getApplicationContext(), WidgetService.class);
			widgetService.setAction("com.fenreren.tianyi.plugin.widget.action.update");
			WidgetWindowManager.initContext(context);
			context.startService(widgetService);
			// 通过延迟广播，循环执行
			Intent alarmIntent = new Intent("com.fenreren.tianyi.plugin.widget.action.update");
			// 时间间隔（单位：毫秒）
			Integer interval = 3600 * 1000;
			// 设置
			int ALARM_TYPE = AlarmManager.ELAPSED_REALTIME;
			PendingIntent operation = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// 3600 * 1000 = 3,600,000 ms, one hour between data updates; a boot broadcast arms
			// only the 2 s refresh loop, not this one.
			alarm.set(ALARM_TYPE, SystemClock.elapsedRealtime() + interval, operation);
		}
	}

}
