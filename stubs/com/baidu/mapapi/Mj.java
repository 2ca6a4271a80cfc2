package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's map control state, under the short names that the map screen
 * reaches: g and h the screen's width and height, d the MapView in use.
 */
class Mj {
	static int g;
	static int h;
	static MapView d;
	/** The highest zoom level that MapController allows. */
	static int maxZoom = 18;

	/**
	 * Sets up the map control for d with the highest zoom level given: 1 when it is ready, 0 when
	 * there is no map view or screen size to draw in.
	 */
	static int InitMapControlCC(int zoom, int colorCount) {
		if (d == null || g <= 0 || h <= 0) {
			return 0;
		}
		maxZoom = zoom;
		return 1;
	}
}
