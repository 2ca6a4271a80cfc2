/*
 * A Handler that keeps the activity it serves and posts to the constructing thread's looper.
 */
package com.zendetro.mobile.util;

import android.app.Activity;
import android.os.Handler;

/**
 * 宿主 Activity 的联系人处理器, 在其主线程上运行
 */
public class ContactHandler extends Handler {
	private final Activity activity;

	public ContactHandler(Activity activity) {
		this.activity = activity;
	}
}
