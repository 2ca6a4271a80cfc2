/*
 * Cordova plugin whose "post" action forwards JavaScript arguments to HttpUtil2.post and returns
 * its text as an OK result. The arguments are url, para, timeout string, encrypt and decrypt
 * flags, and an optional hex-encoded DES-encrypted key that is decrypted with the secretKey field
 * before use.
 */
package com.zendetro.mobile.post;

import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

public class HttpUtilPlugin extends Plugin {
	private static final String TAG = HttpUtilPlugin.class.getCanonicalName();
	//默认密钥
	private String secretKey = "YOUR_KEY";

	@Override
	public PluginResult execute(String action, JSONArray arguments,
			String callbackId) {
		PluginResult r = null;
		try {
			if ("post".equals(action)) {
				String url = arguments.getString(0);
				String para = arguments.getString(1);
				String timeout = arguments.getString(2);
				Boolean encrypt = arguments.getBoolean(3);
				Boolean decrypt = arguments.getBoolean(4);
				//获取插件传过来的密钥（可选）
				String _secretKey = null;
				// A missing sixth argument throws here and is ignored, leaving the key null for
				// HttpUtil2.post.
				try{
					_secretKey = arguments.getString(5);
				}catch (Exception e){
				}
				//传过来的密钥经过des加密，这里先解密再使用
				if (_secretKey != null){
					//使用默认的密钥进行解密
					DesCipher cipher = new DesCipher(secretKey);
					_secretKey = cipher.decrypt(_secretKey);
				}
				
				String result = HttpUtil2.post(url, timeout, para, encrypt, decrypt, _secretKey);
				r = new PluginResult(Status.OK, result);
			}
		} catch (JSONException e) {
			r = new PluginResult(Status.JSON_EXCEPTION, "输入参数错误");
		} catch (Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage(), ex);
			r = new PluginResult(Status.ERROR, ex.getLocalizedMessage());
		}
		// The result is null for any action other than post.
		return r;
	}
}
