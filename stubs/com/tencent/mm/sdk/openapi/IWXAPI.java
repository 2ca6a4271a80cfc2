package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Stand-in for the WeChat SDK's IWXAPI: the app's handle on WeChat. */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Hands the answer that WeChat started the app's entry activity with to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
