package com.baidu.mapapi;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu map SDK's BMapManager, one for the app: between start() and stop() its
 * location manager hands on the phone's location fixes; it keeps the offline maps of the phone.
 */
public class BMapManager {
	final Context context;
	/** The offline maps on this phone, by city id. */
	final Map<Integer, MKOLUpdateElement> offlineMaps = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context.getApplicationContext();
		locationManager = new MKLocationManager(this.context);
	}

	public boolean start() {
		locationManager.setActive(true);
		return true;
	}

	public boolean stop() {
		locationManager.setActive(false);
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
