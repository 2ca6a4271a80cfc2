package com.zalvilio.mobilemanager.threadTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class ImageHelper {

	/** The picture at the URL, or null when it can't be loaded. */
	public static Bitmap loadBitmapFromNet(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
