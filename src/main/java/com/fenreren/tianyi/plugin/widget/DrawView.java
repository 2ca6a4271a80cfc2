/*
 * Draws a progress ring onto a copy of a drawable resource and returns the bitmap.
 */
package com.fenreren.tianyi.plugin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

public class DrawView {
	private Context context;
	private Paint paint;
	private Canvas canv;
	private int width;
	private int height;

	public DrawView(Context mContext) {
		context = mContext;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(10);
	}

	public Bitmap draw(int color, float percent, int backgroundId,
			boolean hasText) {
		paint.setColor(color);
		// decodeResource gives an immutable bitmap; copying it as mutable ARGB_8888 lets the
		// Canvas draw on it.
		Bitmap mBitmap = BitmapFactory.decodeResource(
				context.getResources(), backgroundId).copy(Config.ARGB_8888,
						true);
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
		canv = new Canvas(mBitmap);

		paint.setStyle(Style.STROKE);
		RectF oval = new RectF(20, 20, width - 20, height - 20);
		// The arc starts at 270 degrees, the top, and sweeps clockwise by 360 times percent, inset
		// 20 px from each edge. For example, 0.25 draws a quarter ring from the top to the right
		// side.
		canv.drawArc(oval, 270, 360 * percent, false, paint);

		return mBitmap;
	}
}
