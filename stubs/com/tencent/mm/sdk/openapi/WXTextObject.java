package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's WXTextObject: a text share. */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	@Override
	public String incomplete() {
		return WXMediaMessage.empty(text) ? "no text" : null;
	}
}
