package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK: the layer that shows the phone's own location and compass. The
 * map screen switches both off when it closes; nothing here switches them on.
 */
public class MyLocationOverlay extends Overlay {

	public void disableMyLocation() {
	}

	public void disableCompass() {
	}
}
