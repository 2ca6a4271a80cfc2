/*
 * Gallery inflated from a layout through the two-argument constructor. Other code sets the zoomed
 * image view and the banner height here as plain fields, and getImageView returns the view
 * unchanged.
 */
package com.zendetro.mobile.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 图片浏览的画廊(布局 img 中的 gallery): 记住当前放大查看的图片与底部按钮栏的高度
 */
public class MyGallery extends Gallery {
	private MyImageView imageView;
	private int bannerHeight;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerHeight(int bannerHeight) {
		this.bannerHeight = bannerHeight;
	}

	public void setImageView(MyImageView imageView) {
		this.imageView = imageView;
	}

	public MyImageView getImageView() {
		return imageView;
	}
}
