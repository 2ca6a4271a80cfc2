package im.yixin.sdk.api;

import android.content.Intent;

/** Stand-in for the Yixin SDK's IYXAPI: the app's handle on Yixin. */
public interface IYXAPI {
	boolean registerApp();

	boolean sendRequest(BaseReq req);

	/** Hands the answer that Yixin started the app's entry activity with to the handler. */
	boolean handleIntent(Intent intent, IYXAPIEventHandler handler);
}
