package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Stand-in for the Baidu map SDK: turns map points into the pixels of a MapView and back,
 * linearly around the map's centre; at zoom level z, 256 * 2^z pixels span 360 degrees.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Pixels per microdegree. */
	private double scale() {
		return 256 * Math.pow(2, mapView.zoom) / 360e6;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = scale();
		GeoPoint center = mapView.center;
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (point.getLongitudeE6() - center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (point.getLatitudeE6() - center.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = scale();
		GeoPoint center = mapView.center;
		return new GeoPoint(
				(int) Math.round(center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / scale),
				(int) Math.round(center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / scale));
	}
}
