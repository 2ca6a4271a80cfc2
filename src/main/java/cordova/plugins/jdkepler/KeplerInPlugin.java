/*
 * Lets JavaScript open a given URL in the Kepler SDK's web-view page through one Cordova action,
 * openJD.
 */
package cordova.plugins.jdkepler;

import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class KeplerInPlugin extends CordovaPlugin {
    private static final String TAG = "keplerInPlugin";
    public static final String home = "https://pro.m.jd.com/mall/active/2va8TV3J3d7AWXuyxt492zzZfAt/index.html?showhead=no";
    public static final String home2 = "http://kepler.jd.com/xuanpin/column?r=ZjlhOWRkMjViZTMyNGVhYTk4MGVkYzUzMGM3YTMyNjYsYjY0OGRhNDQ5NGQ3MDUwYWE3OTUyM2E0YmI4ZTIwMjUsNSxkZWZhdWx0";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Only openJD is handled; any other action returns false, so Cordova reports it as
        // unknown.
        boolean result = false;
        if ("openJD".equals(action)) {
            try {
                // A missing first argument throws JSONException, which is reported as a parameter
                // error. The action is still marked handled.
                final String url = args.getString(0);
                LOG.i(TAG, "URL is :" + url);
                // The page opens on Cordova's thread pool, so execute returns before the callback
                // fires. A KeplerBufferOverflowException from the SDK becomes an error callback.
                this.cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            KeplerApiManager.getWebViewService().openJDUrlWebViewPage(url, "第三方自定义");
                            callbackContext.success("打开成功");
                        } catch (KeplerBufferOverflowException e) {
                            e.printStackTrace();
                            callbackContext.error("打开失败");
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error("参数无效");
            }
            result = true;
        }
        return result;
    }
}
