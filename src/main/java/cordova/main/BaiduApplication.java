package cordova.main;

import com.ralviria.ZTMobile.ClientApplication;

import cordova.plugins.geolocation.LocationService;

/**
 * The application class that the manifest names. isFirstCreate stays true until the first
 * CrossPlatformActivity of the process has been created.
 */
public class BaiduApplication extends ClientApplication {
	public static boolean isFirstCreate = true;
	public LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		locationService = new LocationService(getApplicationContext());
	}
}
