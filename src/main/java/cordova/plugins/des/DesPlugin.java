/*
 * Cordova bridge that encrypts or decrypts a string with SimpleDes under a fixed key, choosing the
 * data direction from an optional second argument. Results and exception messages are sent back
 * through the callback.
 */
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
                // An absent second argument counts as 0. For example, ["abc"] is encrypted toward
                // the mobile side and ["abc", 1] toward the server.
                Integer remoteData=0;
                if(args.length()>1)
                	remoteData = args.getInt(1);
                DataDirection direction;
                if(remoteData==null || remoteData==0)
                	direction = DataDirection.TO_MOBILE;
                else
                	direction = DataDirection.TO_SERVER;
                String encodeStr = SimpleDes.encrypt("DES_KEY_PLACEHOLDER",sourceStr,direction);
                callbackContext.success(encodeStr);
            } catch (Exception ex) {
                callbackContext.error(ex.getLocalizedMessage());
            }
        }else if("decode".equals(action))
        {
        	try {
        		String encodeStr = args.getString(0);
        		Integer remoteData=0;
        		if(args.length()>1)
        			remoteData = args.getInt(1);
        		String decodeStr = null;
        		// Decoding mirrors encoding: 0 treats the input as coming from the mobile side,
        		// and any other number treats it as coming from the server.
        		if(remoteData==null || remoteData==0)
        			decodeStr = SimpleDes.decrypt("DES_KEY_PLACEHOLDER", encodeStr,DataDirection.FROM_MOBILE);
        		else
        			decodeStr = SimpleDes.decrypt("DES_KEY_PLACEHOLDER", encodeStr,DataDirection.FROM_SERVER);
        		callbackContext.success(decodeStr);
        	} catch (Exception e) {
        		callbackContext.error(e.getLocalizedMessage());
        	}
        }
        // Unknown actions also return true but never invoke the callback.
        return true;
    }
}
