/*
 * Cordova plugin that handles the "post" action. It reads URL, parameters, timeout and two
 * encryption flags from the argument array and passes them to HttpUtil.postRequest, returning the
 * body as an OK result. Malformed arguments give JSON_EXCEPTION and other failures give ERROR with
 * the exception message; any other action returns null.
 */
package com.fenreren.tianyi.plugin.post;

import android.util.Log;

import com.zendetro.mobile.post.DesCipher;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class HttpUtilPlugin extends Plugin {
	
	private static final String LOGTAG = HttpUtilPlugin.class.getCanonicalName(); 
	private String secretKey = "<DES_KEY>";

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		try {
			if ("post".equals(action)) {
				String url = data.getString(0);
				String para = data.getString(1);
				String timeout = data.getString(2);
				Boolean outEnc = data.getBoolean(3);
				Boolean inEnc = data.getBoolean(4);
				String key = null;
				// The sixth argument is optional: reading a missing index throws, key stays null,
				// and postRequest runs without a key; a present key is first decrypted with
				// DesCipher under secretKey.
				try {
					key = data.getString(5);
				} catch (Exception e) {
					
				}
				if(key!=null){
					DesCipher desPlus = new DesCipher(secretKey);
					key =desPlus.decrypt(key);
				}
				//调用网络
				String responseString = HttpUtil.postRequest(url, timeout, para, outEnc, inEnc, key);
				result = new PluginResult(PluginResult.Status.OK, responseString); 
			}
		} catch (JSONException e) {
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION,"输入参数错误");
		} catch (Exception e) {
			Log.e(LOGTAG, e.getLocalizedMessage(), e);
			result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}
	

}
