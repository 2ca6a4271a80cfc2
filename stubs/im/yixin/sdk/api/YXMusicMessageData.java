package im.yixin.sdk.api;

/** Stand-in for the Yixin SDK's YXMusicMessageData: music by its page and data URLs. */
public class YXMusicMessageData implements YXMessage.YXMessageData {
	public String musicUrl;
	public String musicLowBandUrl;
	public String musicDataUrl;
	public String musicLowBandDataUrl;

	@Override
	public String incomplete() {
		return YXMessage.empty(musicUrl) && YXMessage.empty(musicLowBandUrl) && YXMessage.empty(musicDataUrl)
				&& YXMessage.empty(musicLowBandDataUrl) ? "no music URL" : null;
	}
}
