package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage: what a share carries. WeChat takes it when its
 * object holds its data, a thumbnail is within 32 KB and a music, video or page has a title.
 */
public class WXMediaMessage {
	static final int THUMB_LIMIT = 32 * 1024;

	public interface IMediaObject {
		/** Why the object can't be sent, or null when it holds its data. */
		String incomplete();
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public final void setThumbImage(Bitmap image) {
		thumbData = bytes(image);
	}

	static byte[] bytes(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	String incomplete() {
		if (mediaObject == null) {
			return "no media object";
		}
		if (thumbData != null && thumbData.length > THUMB_LIMIT) {
			return "thumbnail of " + thumbData.length + " bytes, over " + THUMB_LIMIT;
		}
		boolean titled = mediaObject instanceof WXMusicObject || mediaObject instanceof WXVideoObject
				|| mediaObject instanceof WXWebpageObject;
		return titled && empty(title) ? "no title" : mediaObject.incomplete();
	}
}
