package im.yixin.sdk.api;

import android.graphics.Bitmap;
import android.net.Uri;

import im.yixin.sdk.util.BitmapUtil;

import java.io.File;

/** Stand-in for the Yixin SDK's YXImageMessageData: a picture given as data, a local file or a URL. */
public class YXImageMessageData implements YXMessage.YXMessageData {
	static final int DATA_LIMIT = 10 * 1024 * 1024;

	public byte[] imageData;
	public String imagePath;
	public String imageUrl;

	public YXImageMessageData() {
	}

	public YXImageMessageData(Bitmap bitmap) {
		imageData = BitmapUtil.bmpToByteArray(bitmap, false);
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
