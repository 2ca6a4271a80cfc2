package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK's PushManager (the push service itself is not rebuilt): it
 * keeps the context the app initializes it with.
 */
public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private Context context;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		this.context = context;
	}
}
