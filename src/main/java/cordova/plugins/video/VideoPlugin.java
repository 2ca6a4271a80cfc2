/*
 * Bridges the "openVideo" action from JavaScript by launching VideoSurfaceActivity with the URL
 * from the first argument, then reports that activity's result back through the callback. execute
 * keeps the plugin in a static field and the callback in an instance field, and both the
 * background runnable and onActivityResult read them later. A newer call therefore replaces the
 * callback that a pending open will answer. Any other action returns false.
 */
package cordova.plugins.video;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class VideoPlugin extends CordovaPlugin {

    private static final int PLAYER_OPEN = 3;
    private static final String TAG = "VideoPlugin";
    public static VideoPlugin plugin;
    private CallbackContext callbackContext;
    public static final String KEY_URL = "url";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException{
        boolean result = false;
        // The background runnable reaches cordova through this static reference.
        plugin = this;
        this.callbackContext = callbackContext;
        if ("openVideo".equals(action)) {
            try {
                final String url = args.getString(0);
                LOG.i(TAG, "URL is :" + url);
                // The launch runs on Cordova's thread pool, so execute returns true at once and
                // the outcome arrives later through the callback.
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(plugin.cordova.getActivity().getApplicationContext(), VideoSurfaceActivity.class);
                            intent.putExtra(KEY_URL, url);
                            // Passing the plugin routes the activity's result to onActivityResult
                            // under request code PLAYER_OPEN.
                            plugin.cordova.startActivityForResult(plugin, intent, PLAYER_OPEN);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callbackContext.error("打开失败");
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // Raised when args has no string at index 0; the action was still recognized, so
                // execute returns true.
                callbackContext.error("参数无效");
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == PLAYER_OPEN)
        {
            // Only RESULT_OK counts as success; a canceled or any other result code reports an
            // error.
            if (Activity.RESULT_OK == resultCode)
            {
                callbackContext.success();
            }else{
                callbackContext.error("打开失败");
            }
        }
    }
}
