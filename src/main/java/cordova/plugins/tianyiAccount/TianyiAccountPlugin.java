/*
 * Cordova plugin that opens the telecom authentication activity on the "login" action and answers
 * through that call's CallbackContext. The listener serialises the result model with Gson and
 * sends it as success or error. A null model yields an error with an empty message. Both static
 * plugin and callbackContext are overwritten on every execute, so a listener still pending replies
 * to the most recent call.
 */
package cordova.plugins.tianyiAccount;

import android.util.Log;

import cn.com.chinatelecom.account.lib.auth.AuthResultListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.model.AuthResultModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class TianyiAccountPlugin extends CordovaPlugin {

	
	public static CordovaPlugin plugin;
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		plugin = this;
		this.callbackContext = callbackContext;
		Log.e("TianyiAccountPlugin", "action:"+action);
		if("login".equals(action)){
			loginTianyi();
			return true;
		}
		// Returning false makes Cordova report the action as invalid.
		return false;
	}
	
	private CallbackContext callbackContext;

	private void loginTianyi() {
		CtAuth.getInstance().openAuthActivity(cordova.getActivity(), // 上下文
				new AuthResultListener() {
					@Override
					public void onSuccess(AuthResultModel entity) {
						// 认证成功回调
						if(entity != null){
							Gson gson = new GsonBuilder().create();
							String json = gson.toJson(entity);
							Log.e("TianyiAccountPlugin","success");
							callbackContext.success(json);
						}else{
							callbackContext.error("");
						}
					}
					@Override
					public void onFail(AuthResultModel entity) {
						// 认证失败回调
						if(entity != null){
							Gson gson = new GsonBuilder().create();
							String json = gson.toJson(entity);
							Log.e("TianyiAccountPlugin","error :"+ json);
							callbackContext.error(json);
						}else{
							callbackContext.error("");
						}
					}
					@Override
					public void onCustomDeal() {
					}
				});
	}

}
