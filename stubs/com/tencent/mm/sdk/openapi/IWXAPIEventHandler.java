package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's IWXAPIEventHandler: gets what WeChat hands to the app. */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
