package cordova.plugins.des;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DesPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if ("encode".equals(action)) {
            try {
                String sourceStr =  args.getString(0);
                Integer remoteData=0;
                if(args.length()>1)
                	remoteData = args.getInt(1);
                DataDirection d;
                if(remoteData==null || remoteData==0)
                	d = DataDirection.TO_MOBILE;
                else
                	d = DataDirection.TO_SERVER;
                String v = SimpleDes.encrypt("DES_KEY_PLACEHOLDER",sourceStr,d);
                callbackContext.success(v);
            } catch (Exception ex) {
                callbackContext.error(ex.getLocalizedMessage());
            }
        }else if("decode".equals(action))
        {
        	try {
        		String tStr = args.getString(0);
        		Integer remoteData=0;
        		if(args.length()>1)
        			remoteData = args.getInt(1);
        		String decodeStr = null;
        		if(remoteData==null || remoteData==0)
        			decodeStr = SimpleDes.decrypt("DES_KEY_PLACEHOLDER", tStr,DataDirection.FROM_MOBILE);
        		else
        			decodeStr = SimpleDes.decrypt("DES_KEY_PLACEHOLDER", tStr,DataDirection.FROM_SERVER);
        		callbackContext.success(decodeStr);
        	} catch (Exception e) {
        		callbackContext.error(e.getLocalizedMessage());
        	}
        }
        return true;
    }
}
