/*
 * Cordova plugin that drives the flow notification from JavaScript. openFlowNoti enables
 * FlowNotificationReceiver and starts the service with ACTION_OPENNOTI and four parameters.
 * closeFlowNoti stops the service, whose onDestroy clears everything. updateFlowNoti enables the
 * receiver and broadcasts ACTION_UPDATERATE with a three-minute interval. changepage2over does
 * nothing but report success, and other actions return false.
 */
package cordova.plugins.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FlowNotificationWidget extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Context mainContext = cordova.getActivity().getApplicationContext();
		if("openFlowNoti".equals(action)){
			// A JSONException from paramInit skips startService and is swallowed, and success is
			// still sent.
			try {
				// 应用主动要求启用广播接收
				PackageManager pm = mainContext.getPackageManager();
				pm.setComponentEnabledSetting(new ComponentName(mainContext, FlowNotificationReceiver.class),
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				Intent intent = new Intent(
		        		mainContext,FlowNotificationService.class);
				paramInit(intent, args);
				intent.setAction(FlowNotificationService.ACTION_OPENNOTI);
		           mainContext.startService(intent);
			} catch (JSONException e) {
			}
		}else if("closeFlowNoti".equals(action)){
			mainContext.stopService(new Intent(
	        		mainContext,FlowNotificationService.class));
			
        }else if("updateFlowNoti".equals(action)){
        	// 应用主动要求启用广播接收
			PackageManager pm = mainContext.getPackageManager();
			pm.setComponentEnabledSetting(new ComponentName(mainContext, FlowNotificationReceiver.class),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        	Intent intent = new Intent();
			intent.setAction(FlowNotificationService.ACTION_UPDATERATE);
			// 180000 ms is three minutes.
			intent.putExtra(FlowNotificationService.ACTION_UPDATERATED_KEY, 180000L);
			mainContext.sendBroadcast(intent);
        }else if("changepage2over".equals(action)){
        	
			
		}else return false;
		callbackContext.success("成功");
		return true;
		
	}
	
	/**
     * 解析调用参数
	 * @throws JSONException 
     */
    private void paramInit(Intent intent, JSONArray jsonArr) throws JSONException{
    	// Argument order is number, area code, version, token; getString throws JSONException if
    	// any is missing.
    	String phoneNum = jsonArr.getString(0);
    	String areaCode = jsonArr.getString(1);
    	String ztVersion = jsonArr.getString(2);
    	String token = jsonArr.getString(3);
    	intent.putExtra("phoneNum", phoneNum);
    	intent.putExtra("areaCode", areaCode);
    	intent.putExtra("token", token);
    	intent.putExtra("ztVersion", ztVersion);
    	
    }
}
