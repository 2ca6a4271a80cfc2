package im.yixin.sdk.api;

/** Stand-in for the Yixin SDK's BaseResp: Yixin's answer; errCode 0 sent, -1 failed, -2 cancelled, -3 not sent. */
public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}
