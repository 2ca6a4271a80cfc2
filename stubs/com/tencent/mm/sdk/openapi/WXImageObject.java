package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/** Stand-in for the WeChat SDK's WXImageObject: a picture given as data, a local file or a URL. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	static final int DATA_LIMIT = 10 * 1024 * 1024;

	public byte[] imageData;
	public String imagePath;
	public String imageUrl;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bitmap) {
		imageData = WXMediaMessage.bytes(bitmap);
	}

	@Override
	public String incomplete() {
		if (imageData != null) {
			return imageData.length > 0 && imageData.length <= DATA_LIMIT ? null : "image of " + imageData.length + " bytes";
		}
		if (imagePath != null) {
			return new File(imagePath).isFile() ? null : "no image file " + imagePath;
		}
		if (imageUrl != null) {
			String scheme = Uri.parse(imageUrl).getScheme();
			return "http".equals(scheme) || "https".equals(scheme) ? null : "no image URL " + imageUrl;
		}
		return "no image";
	}
}
