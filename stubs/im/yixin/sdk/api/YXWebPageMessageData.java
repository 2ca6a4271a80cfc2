package im.yixin.sdk.api;

/** Stand-in for the Yixin SDK's YXWebPageMessageData: a web page by its URL. */
public class YXWebPageMessageData implements YXMessage.YXMessageData {
	public String webPageUrl;

	@Override
	public String incomplete() {
		return YXMessage.empty(webPageUrl) ? "no page URL" : null;
	}
}
