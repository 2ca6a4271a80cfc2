package im.yixin.sdk.api;

/** Stand-in for the Yixin SDK's YXTextMessageData: a text share. */
public class YXTextMessageData implements YXMessage.YXMessageData {
	public String text;

	@Override
	public String incomplete() {
		return YXMessage.empty(text) ? "no text" : null;
	}
}
