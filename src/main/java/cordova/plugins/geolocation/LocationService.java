package cordova.plugins.geolocation;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one Baidu location client (BaiduApplication.locationService holds it).
 */
public class LocationService {
	private final LocationClient client;
	private LocationClientOption defaultOption;

	public LocationService(Context context) {
		client = new LocationClient(context);
	}

	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void setLocationOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	/** Asks for the address with each fix, as BaiduLocationManager answers it. */
	public LocationClientOption getDefaultLocationClientOption() {
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setIsNeedAddress(true);
		}
		return defaultOption;
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
