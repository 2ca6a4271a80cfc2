/*
 * fit keeps mMinZoom in step with the view and image sizes: it runs on every layout and whenever
 * an image dimension changes. It leaves mMinZoom as it is while any of the four sizes is 0. The
 * first layout that has a width applies zoomTo at the minimum scale around the view's centre.
 */
package com.zendetro.mobile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * 可缩放的图片视图: mMinZoom 为整图放入视图的比例, zoomTo 以 (centerX, centerY) 为中心缩放到
 * scale; 首次布局(setIsFisrt(true) 之后)以最小比例居中显示.
 */
public class MyImageView extends ImageView {
	public float mMinZoom = 1f;
	public Bitmap image;
	private int imageWidth;
	private int imageHeight;
	private boolean isFirst = true;

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Keeps a reference so callers can reach the shown bitmap through the public image field.
		image = bm;
		super.setImageBitmap(bm);
	}

	public void setIsFisrt(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
		fit();
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fit();
		// Waits for a real width, so a layout at size 0 leaves isFirst set and the centring
		// happens on a later pass.
		if (isFirst && getWidth() > 0) {
			isFirst = false;
			zoomTo(mMinZoom, getWidth() / 2f, getHeight() / 2f);
		}
	}

	private void fit() {
		if (getWidth() > 0 && getHeight() > 0 && imageWidth > 0 && imageHeight > 0) {
			// The smaller ratio makes the whole image fit: a 1080x1920 view and a 2000x1000 image
			// give min(0.54, 1.92) = 0.54.
			mMinZoom = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
		}
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		Matrix matrix = new Matrix();
		// Built anew each time: scale to fit, move the fitted image to the centre, then scale by
		// scale/mMinZoom around the given point. A scale equal to mMinZoom therefore just centres
		// the fitted image.
		matrix.setScale(mMinZoom, mMinZoom);
		matrix.postTranslate((getWidth() - imageWidth * mMinZoom) / 2f, (getHeight() - imageHeight * mMinZoom) / 2f);
		matrix.postScale(scale / mMinZoom, scale / mMinZoom, centerX, centerY);
		setImageMatrix(matrix);
	}
}
