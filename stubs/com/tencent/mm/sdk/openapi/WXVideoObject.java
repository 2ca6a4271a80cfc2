package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's WXVideoObject: a video by its URL. */
public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoUrl;
	public String videoLowBandUrl;

	@Override
	public String incomplete() {
		return WXMediaMessage.empty(videoUrl) && WXMediaMessage.empty(videoLowBandUrl) ? "no video URL" : null;
	}
}
