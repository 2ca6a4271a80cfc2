package im.yixin.sdk.api;

/** Stand-in for the Yixin SDK's YXVideoMessageData: a video by its URL. */
public class YXVideoMessageData implements YXMessage.YXMessageData {
	public String videoUrl;
	public String videoLowBandUrl;

	@Override
	public String incomplete() {
		return YXMessage.empty(videoUrl) && YXMessage.empty(videoLowBandUrl) ? "no video URL" : null;
	}
}
