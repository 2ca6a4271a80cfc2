package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's client (Baidu's location service is not rebuilt): start
 * takes one fix from Android's own providers, the newest last known location, with its address
 * from Android's Geocoder when the option asks for it, and hands it to the listeners on the main
 * thread. With no location it hands on a TypeServerError fix.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		}).start();
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		BDLocation fix = new BDLocation();
		fix.locType = BDLocation.TypeServerError;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			} catch (SecurityException e) {
				// not allowed to read this provider
			}
		}
		if (best == null) {
			return fix;
		}
		fix.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		fix.latitude = best.getLatitude();
		fix.longitude = best.getLongitude();
		fix.direction = best.getBearing();
		fix.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(best.getTime()));
		if (option.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(fix.latitude, fix.longitude, 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					fix.addrStr = address.getAddressLine(0);
					fix.locationDescribe = address.getFeatureName();
					fix.country = address.getCountryName();
					fix.countryCode = address.getCountryCode();
					fix.province = address.getAdminArea();
					fix.city = address.getLocality();
					fix.district = address.getSubLocality();
					fix.street = address.getThoroughfare();
					fix.streetNumber = address.getSubThoroughfare();
				}
			} catch (Exception e) {
				// the fix stays without its address
			}
		}
		return fix;
	}
}
