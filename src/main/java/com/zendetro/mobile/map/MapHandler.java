package com.zendetro.mobile.map;

import android.os.Handler;

import com.baidu.mapapi.MapActivity;

/** The handler of the map screen: what is posted to it runs on that screen's thread. */
public class MapHandler extends Handler {
	private final MapActivity activity;

	public MapHandler(MapActivity activity) {
		super(activity.getMainLooper());
		this.activity = activity;
	}
}
