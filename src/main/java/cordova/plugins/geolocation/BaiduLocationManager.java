/*
 * Gets one position fix from the app's shared location service and reports it to a Cordova
 * callback as a JSON string. currentPosition stores the callback, registers the listener, applies
 * the default option and starts the service. When a fix arrives, the listener builds a {status,
 * result} object from it, stops the service and calls success, or calls error instead. The
 * listener reads the callback and service fields that currentPosition sets, so currentPosition
 * must run before any fix is delivered.
 */
package cordova.plugins.geolocation;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import cordova.main.BaiduApplication;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class BaiduLocationManager
{

	/**
	 * Overwritten on each currentPosition call, so a fix is always reported to the most recent
	 * caller.
	 */
	private CallbackContext callbackContext;
	private LocationService locationService;

	public void currentPosition(Activity activity, CallbackContext callbackContext)
	{
		try
		{
			this.callbackContext = callbackContext;
			// The cast requires the activity's Application to be a BaiduApplication; if it is not,
			// the ClassCastException reaches the catch and the caller gets the failure message.
			locationService = ((BaiduApplication) activity.getApplication()).locationService;
			// The listener is registered and the option applied before start, so the first fix is
			// already routed here and uses the default option.
			locationService.registerListener(mListener);
			locationService.setLocationOption(locationService.getDefaultLocationClientOption());
			locationService.start();
		}
		catch (Exception e)
		{
			callbackContext.error("定位失败");
		}
	}

	private BDLocationListener mListener = new BDLocationListener()
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			try
			{
				// A null fix or a server-error type goes to the error branch. Every other type,
				// including the network and criteria exception types, still builds a full result.
				if (location != null && location.getLocType() != BDLocation.TypeServerError)
				{
					JSONObject data = new JSONObject();
					data.put("status", 0);
					JSONObject result = new JSONObject();
					JSONObject locationJson = new JSONObject();
					locationJson.put("lng", location.getLongitude());
					locationJson.put("lat", location.getLatitude());
					result.put("location", locationJson);
					result.put("time", location.getTime());
					result.put("formatted_address", location.getAddrStr());
					result.put("sematic_description", location.getLocationDescribe());
					result.put("cityCode", location.getCityCode());
					JSONObject addressComponent = new JSONObject();
					// adcode is always empty and distance is always 0; neither comes from the fix.
					addressComponent.put("adcode", "");
					addressComponent.put("city", location.getCity());
					addressComponent.put("country", location.getCountry());
					addressComponent.put("direction", location.getDirection());
					addressComponent.put("distance", 0);
					addressComponent.put("district", location.getDistrict());
					addressComponent.put("province", location.getProvince());
					addressComponent.put("street", location.getStreet());
					addressComponent.put("street_number", location.getStreetNumber());
					addressComponent.put("country_code", location.getCountryCode());
					result.put("addressComponent", addressComponent);

					// Only the types tested below add locationType and locationTypeStr, so a fix
					// of any other type leaves both keys out of result.
					if (location.getLocType() == BDLocation.TypeGpsLocation)
					{
						result.put("locationType", location.getLocType());
						result.put("locationTypeStr", "gps定位成功");
					}
					else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
					{
						result.put("locationType", location.getLocType());
						result.put("locationTypeStr", "网络定位成功");
					}
					else if (location.getLocType() == BDLocation.TypeOffLineLocation)
					{
						result.put("locationType", location.getLocType());
						result.put("locationTypeStr", "离线定位成功，离线定位结果也是有效的");
					}
					else if (location.getLocType() == BDLocation.TypeServerError)
					{
						result.put("locationType", location.getLocType());
						result.put("locationTypeStr", "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
					}
					else if (location.getLocType() == BDLocation.TypeNetWorkException)
					{
						result.put("locationType", location.getLocType());
						result.put("locationTypeStr", "网络不同导致定位失败，请检查网络是否通畅");
					}
					else if (location.getLocType() == BDLocation.TypeCriteriaException)
					{
						result.put("locationType", location.getLocType());
						result.put("locationTypeStr", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
					}
					// Stopping here makes each request one-shot. The error branches do not stop
					// the service.
					locationService.stop();
					data.put("result", result);
					// The payload is sent as a serialized string, not as a JSONObject, so the JS
					// side receives text.
					callbackContext.success(data.toString());
				}
				else
				{
					callbackContext.error("定位失败");
				}
			}
			catch (Exception e)
			{
				// Reached when a JSON put throws; the caller gets the same message as a null fix.
				callbackContext.error("定位失败");
			}
		}
	};
}
