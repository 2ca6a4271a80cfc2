/*
 * Serves three Cordova actions: "check" configures and starts a device scan through
 * WifiManagerHelper and leaves the callback open, "rename" gives a device found in macMap a new
 * name, and "wifi" reports whether the active network is Wi-Fi. Each execute call builds a fresh
 * helper bound to that call's callback and stores it in a static field. As a result, the latest
 * call replaces the helper of any earlier one.
 */
package cordova.plugins.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.zalvilio.mobilemanager.util.LocalNetworkDevices;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class WifiManager extends CordovaPlugin {
	private static WifiManagerHelper wifiManagerHelper;

	public String callbackId;
	public static Map<String, LocalNetworkDevices.MacIpModel> macMap;// 保存当前扫描到的设备

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		wifiManagerHelper = new WifiManagerHelper();
		wifiManagerHelper.init(cordova.getActivity(),callbackContext,handler);
		if (macMap == null) {
			macMap= new HashMap<String, LocalNetworkDevices.MacIpModel>();
		}
		if ("check".equals(action)) {
			try {
				// args[0] sets seconds and args[1] sets counts; text that fails to parse keeps the
				// default. For example, ["3","x"] gives 3 seconds and 10 counts.
				int counts = 10, seconds = 5;

				if (args != null) {
					if (args.length() > 0 && args.getString(0) != null) {
						try {
							seconds = Integer.valueOf(args.getString(0));
						} catch (Exception e) {
						}
					}
					if (args.length() > 1 && args.getString(1) != null) {
						try {
							counts = Integer.valueOf(args.getString(1));
						} catch (Exception e) {
						}
					}
				}

				wifiManagerHelper.setFlashCounts(counts);
				wifiManagerHelper.setFlashSeconds(seconds);
				wifiManagerHelper.wifiCheck();

				// NO_RESULT with keepCallback leaves the JavaScript callback registered, so
				// results can still be delivered through this callbackContext later.
				PluginResult result = new PluginResult(
						PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);
				callbackContext.sendPluginResult(result);

			} catch (Exception e) {
				callbackContext.error("{size:0,items:[]}");
			}
		} else if("rename".equals(action)) {
			try {
				String mac = args.getString(0);
				String name = args.getString(1);
				// Fails with "error" when the MAC is not a key in macMap.
				LocalNetworkDevices.MacIpModel item = getMacIpModel(mac);
				if(item != null) {
					item.setReName(name);
					wifiManagerHelper.wifiManagerRename(item,  name);
					callbackContext.success("success");
				} else {
					callbackContext.error("error");
				}
			} catch (Exception e) {
				callbackContext.error("error");
			}
		} else if("wifi".equals(action)) {
			try {
            	ConnectivityManager cm = (ConnectivityManager)cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            	NetworkInfo networkINfo = cm.getActiveNetworkInfo();
            	if (networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_WIFI)
            	{
            		callbackContext.success("success");
            	} else if(networkINfo == null) {
            		callbackContext.error("1");
            	} else {
            		callbackContext.error("2");
            	}
            } catch(Exception e) {
            	callbackContext.error("2");
            }
		} else {
			// Returning false tells Cordova the action is not handled by this plugin.
			return false;
		}

		return true;

	}
	
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg1 == 100)
			{
				
			}
			else if(msg.arg1 == 200)
			{				
				
			}
			else if (msg.arg1 == 300)
			{
				
			} else if( msg.what == 400)
			{
				
			}
			// Returning false leaves the message unconsumed, so the Handler's own handleMessage
			// still runs.
			return false;
		}
		
	});
	
	public LocalNetworkDevices.MacIpModel getMacIpModel(String mac)
	{
        LOG.e("************FFF*********size","************FFF**********"+macMap.size());
        // Strips colons before the lookup, so "AA:BB:CC:DD:EE:FF" finds the key "AABBCCDDEEFF";
        // entries must therefore be stored without colons.
        return macMap.get(mac.replaceAll(":", ""));
	}
	
}
