package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * Stand-in for the Baidu map SDK: a layer that a MapView draws over its map, in the order of
 * getOverlays(), and offers each tap to, from the top layer down.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** True when this layer has handled the tap at p. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
