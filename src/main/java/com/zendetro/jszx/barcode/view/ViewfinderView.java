package com.zendetro.jszx.barcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan screen's viewfinder over the camera's preview: the area around the central frame
 * darkened with maskColor, the frame's border in frameColor, and a line in laserColor that runs
 * down the frame. Subclasses set the colours; resultColor and resultPointColor are those of a
 * result shown in the frame.
 */
public class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 40L;

	protected int maskColor;
	protected int resultColor;
	protected int frameColor;
	protected int laserColor;
	protected int resultPointColor;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int laserOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2, top = (height - side) / 2, right = left + side, bottom = top + side;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);
		paint.setColor(laserColor);
		laserOffset = side > 4 ? (laserOffset + 4) % (side - 4) : 0;
		canvas.drawRect(left + 2, top + laserOffset, right - 2, top + laserOffset + 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(frameColor);
		canvas.drawRect(left, top, right, bottom, paint);
		postInvalidateDelayed(ANIMATION_DELAY, left, top, right, bottom);
	}
}
