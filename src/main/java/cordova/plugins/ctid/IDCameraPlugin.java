/*
 * Cordova entry point that handles the getPicture action by copying the caller's options into an
 * intent and opening one of two camera activities for a result. The plugin and callback context
 * are stored in static fields so that code outside this call can reach them.
 */
package cordova.plugins.ctid;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IDCameraPlugin extends CordovaPlugin {

	public static CordovaPlugin plugin = null;
	public static org.apache.cordova.CallbackContext callbackContext = null;
	private static int REQUEST_CODE = 11;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		plugin = this;
		IDCameraPlugin.callbackContext = callbackContext;
		// For getPicture the first argument must be a JSON object; any key it lacks is read as 0.
		JSONObject json = args.optJSONObject(0);
		if ("getPicture".equals(action)) {
			Intent intent = new Intent();
			intent.putExtra("type", json.optInt("type"));
			intent.putExtra("encodeType", json.optInt("encodeType"));
			intent.putExtra("cCut", json.optInt("cut"));
			intent.putExtra("maxSize", json.optInt("maxSize"));
			// Only the string "1" selects the new activity; any other value, or a missing key,
			// opens IDCameraActivity.
			String isNew = json.optString("isNew");
			if(isNew!=null && isNew.equals("1")) 
				intent.setClass(cordova.getActivity().getApplicationContext(),
						IDCameraNewActivity.class);
			else 
				intent.setClass(cordova.getActivity().getApplicationContext(),
						IDCameraActivity.class);
		    cordova.startActivityForResult(this, intent, REQUEST_CODE);
		}
		// Every action reports true to Cordova, even an unrecognised one.
		return true;
	}
}
