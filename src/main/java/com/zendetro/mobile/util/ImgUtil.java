/*
 * Loads a picture from a URL, saves a Bitmap as PNG or JPEG by its path's ending, and rescales a
 * picture file into a JPEG. Loading and saving log under TAG and report failure as null or false,
 * while transImage throws IOException instead.
 */
package com.zendetro.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具: 按地址取图, 保存图片, 缩放压缩图片
 */
public class ImgUtil {
	private static final String TAG = ImgUtil.class.getCanonicalName();

	/** 取网络图片, 失败时为 null */
	public static Bitmap returnBitMapByUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			InputStream is = conn.getInputStream();
			// The stream is closed and the connection dropped whether decoding succeeds or throws;
			// data decodeStream can't read comes back as null and is returned as is.
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, "load " + url, e);
			return null;
		}
	}

	/** 按文件扩展名(png 或 jpg)保存图片, 成功为 true */
	public static boolean saveBitmap2file(Bitmap bmp, String path) {
		// Quality 100 is the best JPEG quality; PNG output is lossless and ignores it.
		return save(bmp, path, 100);
	}

	/** Scales the picture at src to width x height and writes it to dst as JPEG of the given quality. */
	public static void transImage(String src, String dst, int width, int height, int quality) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null) {
			throw new IOException("not a picture: " + src);
		}
		// The aspect ratio is not kept: a 400x300 picture asked for as 100x100 comes out square.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		new File(dst).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(dst)) {
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
	}

	private static boolean save(Bitmap bmp, String path, int quality) {
		if (bmp == null) {
			return false;
		}
		File file = new File(path);
		// A bare file name has no parent, so no directory is created and the file goes to the
		// working directory.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// Only a ".png" ending, in any case, picks PNG; every other path, ".jpg" or not, is
		// written as JPEG.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// compress's own result is returned, so an encoder failure also gives false after
				// the stream is closed.
				return bmp.compress(format, quality, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "save " + path, e);
			return false;
		}
	}
}
