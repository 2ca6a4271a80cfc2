package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's BaseReq: a request the app sends to WeChat. */
public abstract class BaseReq {
	public String transaction;

	/** Why WeChat can't carry the request out, or null when it is complete. */
	abstract String incomplete();
}
