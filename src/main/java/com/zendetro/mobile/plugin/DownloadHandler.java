/*
 * Handler bound to the looper of the thread that creates it; it holds the given activity.
 */
package com.zendetro.mobile.plugin;

import android.app.Activity;
import android.os.Handler;

/**
 * 宿主 Activity 的下载处理器, 在其主线程上运行
 */
public class DownloadHandler extends Handler {
	private final Activity activity;

	public DownloadHandler(Activity activity) {
		this.activity = activity;
	}
}
