/*
 * Cordova entry point for the "login" action. It calls AccountAuthorize.init when
 * SurfingLoginHelper.register is false, then hands the login to a new SurfingLoginHelper on the
 * Cordova thread pool. Results reach JavaScript through that helper's script call, not through
 * callbackContext.
 */
package cordova.plugins.surfing;

import cn.com.chinatelecom.account.lib.third.AccountAuthorize;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SurfingLogin extends CordovaPlugin{

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Only an exception while scheduling the work makes this return false; unknown actions
		// still return true.
		boolean flag = true;
		if(!SurfingLoginHelper.register){
			AccountAuthorize.init(this.cordova.getActivity().getApplicationContext(), "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
		}
		try {
			if("login".equals(action)){
				final SurfingLogin login = this; 
				this.cordova.getThreadPool().execute(new Runnable(){
					public void run() {
						new SurfingLoginHelper().login(login,login.cordova.getActivity());
					}
				});
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
}
