package im.yixin.sdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Stand-in for the Yixin SDK's BitmapUtil: a bitmap as JPEG bytes. */
public class BitmapUtil {
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
