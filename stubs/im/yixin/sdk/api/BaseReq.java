package im.yixin.sdk.api;

/** Stand-in for the Yixin SDK's BaseReq: a request the app sends to Yixin. */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	/** Why Yixin can't carry the request out, or null when it is complete. */
	abstract String incomplete();
}
