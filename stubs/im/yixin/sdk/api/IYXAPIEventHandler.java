package im.yixin.sdk.api;

/** Stand-in for the Yixin SDK's IYXAPIEventHandler: gets what Yixin hands to the app. */
public interface IYXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
