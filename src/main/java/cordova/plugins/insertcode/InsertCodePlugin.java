/*
 * Exposes one Cordova action, getIdentify, which returns TrackingHelper's identifier for the
 * current activity to JavaScript.
 */
package cordova.plugins.insertcode;

import cordova.main.TrackingHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class InsertCodePlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Unknown actions return false, so Cordova reports them as invalid. Any exception from
        // trkIdentifier becomes an error callback, and the action still counts as handled.
        try{
            if("getIdentify".equals(action)){
                String arg = TrackingHelper.trkIdentifier(this.cordova.getActivity());
                callbackContext.success(arg);
            }else{
                return false;
            }
        }catch (Exception e){
            callbackContext.error("获取失败");
        }
        return true;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return super.onMessage(id, data);
    }
}
