package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's WXMusicObject: music by its page and data URLs. */
public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
	public String musicLowBandUrl;
	public String musicDataUrl;
	public String musicLowBandDataUrl;

	@Override
	public String incomplete() {
		return WXMediaMessage.empty(musicUrl) && WXMediaMessage.empty(musicLowBandUrl)
				&& WXMediaMessage.empty(musicDataUrl) && WXMediaMessage.empty(musicLowBandDataUrl) ? "no music URL" : null;
	}
}
