package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's WXWebpageObject: a web page by its URL. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public String incomplete() {
		return WXMediaMessage.empty(webpageUrl) ? "no page URL" : null;
	}
}
