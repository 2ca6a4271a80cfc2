/*
 * Static state shared by the share plugin and Yixin's reply handling: the SDK handle, the pending
 * callback, the calling activity, a type flag and a pay app id.
 */
package cordova.plugins.yixin;

import android.app.Activity;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;

public class YixinConstants {
    public static Integer type;
    public static IYXAPI api;
    public static CordovaActivity activity;
    // YixinShare's callback, open until yxapi.YXEntryActivity gives it Yixin's answer.
    public static CallbackContext callbackContext;
    //支付apiId
    public static String payAppId = "";

    /**
     * Creates and registers the SDK handle only when none exists yet; later calls return that same
     * handle.
     */
    public static IYXAPI init(Activity context) {
        if (api == null) {
            api = YXAPIFactory.createYXAPI(context, "YOUR_YIXIN_APP_ID");
            if (!api.registerApp()){
                throw new RuntimeException("app id register failed!");
            }
        }

        return api;
    }
}
