/*
 * Downloads one image on a pool thread at the lowest priority and passes the URL and the loaded
 * bitmap to an optional callback.
 */
package com.zalvilio.mobilemanager.threadTask;

import android.graphics.Bitmap;
import android.os.Process;
import android.util.Log;

public class ThreadPoolTaskBitmap extends ThreadPoolTask {
	
	private static final String TAG = "ThreadPoolTaskBitmap";
	
	public interface CallBack {
		public void onReady(String url, Bitmap bitmap);
	}
	
	private int position;
	private CallBack callBack;
	
	public ThreadPoolTaskBitmap(String url,
			CallBack callBack) {
		super(url);
		this.callBack = callBack;
	}
	
	@Override
	public void run() 
	{
		// The lowest priority keeps image downloads from competing with UI and other work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
		final Bitmap bitmap = ImageHelper.loadBitmapFromNet(url);
		Log.i(TAG, "loaded: " + url);
		if (callBack != null)
		{
			// Called on the worker thread with the task's own URL, so a receiver can match the
			// bitmap to the request that produced it.
			callBack.onReady(url, bitmap);
		}
	}
	
}
