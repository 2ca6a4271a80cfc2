package com.baidu.mapapi;

import android.location.Location;

/** Stand-in for the Baidu map SDK: gets the location fixes of MKLocationManager. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
