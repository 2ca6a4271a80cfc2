/*
 * Runs the base application's setup first, then registers a NotificationOpenedReceiver at runtime
 * so that opened-push-notification broadcasts are handled while the process lives.
 */
package com.ralviria.ZTMobile;

import android.content.IntentFilter;

import com.zendetro.mobile.lbs.BMapApplication;


public class ClientApplication extends BMapApplication{
	
		
		
		@Override
		public void onCreate() {

			super.onCreate();
		    
			NotificationOpenedReceiver notificationOpenedReceiver= new NotificationOpenedReceiver();
	        IntentFilter filter= new IntentFilter();
	        filter.addCategory("com.fenreren.tianyi");
	        filter.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
	        this.registerReceiver(notificationOpenedReceiver, filter);
	        
		}
}
