package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK: moves and zooms a MapView. */
public class MapController {
	static final int MIN_ZOOM = 3;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level, kept within MIN_ZOOM and the highest level of Mj. */
	public int setZoom(int zoom) {
		mapView.zoom = Math.max(MIN_ZOOM, Math.min(Mj.maxZoom, zoom));
		mapView.requestLayout();
		mapView.invalidate();
		return mapView.zoom;
	}

	/** Centres the map on point. */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}
}
