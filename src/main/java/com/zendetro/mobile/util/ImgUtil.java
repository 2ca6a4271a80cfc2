package com.zendetro.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers.
 */
public class ImgUtil {

	/** Scales the picture at src to width x height and writes it to dst as JPEG of the given quality. */
	public static void transImage(String src, String dst, int width, int height, int quality) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null) {
			throw new IOException("not a picture: " + src);
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		new File(dst).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(dst)) {
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
	}
}
