/*
 * Runs the widget work in the background. On creation it initializes WidgetWindowManager,
 * registers a WidgetReceiver for the update and refresh actions, and sends one broadcast of each
 * to start both receiver loops. Each later start command posts the matching manager call,
 * updateWidgetData or showOrHideWidget, to the handler. A widgetStart command re-sends both
 * broadcasts instead.
 */
package com.fenreren.tianyi.plugin.widget;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

/**
 * 接收刷新广播,处理刷新
 * 
 */
public class WidgetService extends Service {
	private BroadcastReceiver receiver;
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {

		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		// Initialized before the kick-off broadcasts below can lead to manager calls.
		WidgetWindowManager.init(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenreren.tianyi.plugin.widget.action.update"); // 添加定时更新
		filter.addAction("com.fenreren.tianyi.plugin.widget.action.refresh"); // 添加定时刷新
		// 生成广播处理
		receiver = new WidgetReceiver();
		// 注册广播
		this.registerReceiver(receiver, filter);

		// Sent after registration, so the receiver just registered can pick them up; each arrival
		// starts this service again and re-arms its alarm.
		Intent intent = new Intent("com.fenreren.tianyi.plugin.widget.action.update");
		this.sendBroadcast(intent);

		intent = new Intent("com.fenreren.tianyi.plugin.widget.action.refresh");
		this.sendBroadcast(intent);
		super.onCreate();

	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent becomes "" and matches no branch, so nothing is done.
		String action = (intent != null) ? intent.getAction() : "";
		if ("com.fenreren.tianyi.plugin.widget.action.update".equals(action)) {
			//更新数据
			handler.post(new Runnable() {
				public void run() {
					WidgetWindowManager.updateWidgetData();
				}
			});
		} else if ("com.fenreren.tianyi.plugin.widget.action.refresh".equals(action)) { //处理刷新判断
			//判断是否显示
			handler.post(new Runnable() {
				public void run() {
					WidgetWindowManager.showOrHideWidget();
				}
			});
		} else if ("com.fenreren.tianyi.plugin.widget.action.widgetStart".equals(action)) { //初始启动
			Intent intent1 = new Intent("com.fenreren.tianyi.plugin.widget.action.update");
			this.sendBroadcast(intent1);

			intent1 = new Intent("com.fenreren.tianyi.plugin.widget.action.refresh");
			this.sendBroadcast(intent1);
		}

		// The superclass's default return value decides how the system restarts the service if it
		// is killed.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// receiver is null only if onCreate did not reach its creation.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}

}
