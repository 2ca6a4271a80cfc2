/*
 * Caches the screen's pixel width, height and density, read on demand from the window manager's
 * default display. Each getter refetches all three values when its own cached value looks unset.
 * It then falls back to a fixed default if the display still reports an invalid value.
 */
package com.zalvilio.mobilemanager.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import base.LogM;

import java.io.Serializable;

public class ScreenDisplay implements Serializable {

	private int screen_width, screen_height;
	private float screen_density;
	private String tag = "ScreenDisplay";

	public void setScreen_width(int screen_width) {
		this.screen_width = screen_width;
	}

	public void setScreen_height(int screen_height) {
		this.screen_height = screen_height;
	}

	public void setScreen_density(float screen_density) {
		this.screen_density = screen_density;
	}

	public int getScreen_width(Context context) {
		// Int fields start at 0, so any width below 100 counts as not yet read. One fetch fills
		// all three fields, so a later height or density call can skip its own fetch.
		if (this.screen_width < 100) {
			getScreenDisplay(context);
		}

		// This is the fallback when the display still reports a width under 100; for example, 0
		// becomes 480.
		if (this.screen_width < 100) {
			this.screen_width = 480;
		}

		return this.screen_width;
	}

	public int getScreen_height(Context context) {
		if (this.screen_height < 100) {
			getScreenDisplay(context);
		}

		if (this.screen_height < 100) {
			this.screen_height = 800;
		}

		return this.screen_height;
	}

	public float getScreen_density(Context context) {
		if (this.screen_density <= 0) {
			getScreenDisplay(context);
		}

		if (this.screen_density <= 0) {
			this.screen_density = 1.5f;
		}

		return this.screen_density;
	}

	public void getScreenDisplay(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 得到宽度
		int height = dm.heightPixels; // 得到高度
		this.setScreen_height(height);
		this.setScreen_width(width);
		this.setScreen_density(dm.density);

		LogM.info(tag, " widthPixels=" + width + "  heightPixels=" + height + "  density=" + dm.density);
	}
}
