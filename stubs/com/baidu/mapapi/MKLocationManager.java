package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu map SDK's location service: while its BMapManager is started and
 * listeners are registered, it hands on each fix of the phone's own location providers.
 */
public class MKLocationManager {
	private final Context context;
	private final List<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();
	private boolean active;
	private final android.location.LocationListener relay = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener listener : listeners) {
				listener.onLocationChanged(location);
			}
		}
	};

	MKLocationManager(Context context) {
		this.context = context;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		update();
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
		update();
	}

	void setActive(boolean active) {
		this.active = active;
		update();
	}

	/** Listens to the phone's enabled providers exactly while there is someone to hand fixes to. */
	private void update() {
		LocationManager system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		system.removeUpdates(relay);
		if (!active || listeners.isEmpty()) {
			return;
		}
		for (String provider : system.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				system.requestLocationUpdates(provider, 1000, 0, relay, Looper.getMainLooper());
			}
		}
	}
}
