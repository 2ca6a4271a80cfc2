/*
 * Opens a URL and title in a separate BrowserActivity and saves URL scheme filters for it. Every
 * execute call records its Cordova callback id against this plugin in a static map, so getPlugin
 * can find the plugin again from that id. The "open" action starts the activity for a result from
 * a background thread. onActivityResult then answers the stored callback with success or error.
 * "saveSchemes" hands its string to BrowserSchemeConfig for storage.
 */
package cordova.plugins.browser;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新窗口浏览器插件
 */

public class BrowserPlugin extends CordovaPlugin {

    /**
     * String.format template for a JavaScript call to navigator.browser.excuteCallback with three
     * quoted string arguments.
     */
    public static final String CALL_BACK = "navigator.browser.excuteCallback('%s','%s','%s');";

    public static final String START_LOAD = "startLoad";
    public static final String LOADING = "loading";
    public static final String FINISHED_LOAD = "finishLoad";
    public static final String CLOSE = "close";
    public static final String ERROR_LOAD = "errorLoad";

    private CallbackContext callbackContext;
    private String pluginId;

    /**
     * Maps a Cordova callback id to the plugin that received it. The map is static, so it is
     * shared by all instances. It is created on the first execute, and this class never removes
     * entries.
     */
    private static Map<String, CordovaPlugin> callbackMap;

    public static CordovaPlugin plugin;

    private final static int BROWSER_OPEN = 10;

    public BrowserPlugin() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        plugin = this;
        // Registration happens before the action is checked, so even unknown actions add an entry.
        init(callbackContext.getCallbackId(), this);
        this.callbackContext = callbackContext;
        if ("open".equals(action)) {
            JSONObject jsonObject = args.optJSONObject(0);
            // optString does not throw on missing keys, so an object without url or title still
            // opens the activity.
            final String url = jsonObject.optString("url");
            final String title = jsonObject.optString("title");
            // pluginId holds the id supplied by the page, which is separate from the Cordova
            // callback id sent to the activity below.
            pluginId = jsonObject.optString("callbackId");
            final BrowserPlugin browserPlugin = this;
            // The activity is launched from the thread pool, so execute returns true at once and
            // the answer comes later through onActivityResult.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    Intent intent = new Intent(browserPlugin.cordova.getActivity().getApplicationContext(), BrowserActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    // This is the same id used as the callbackMap key, so getPlugin can resolve
                    // this instance from it.
                    intent.putExtra("callbackId", callbackContext.getCallbackId());
                    browserPlugin.cordova.startActivityForResult(browserPlugin, intent, BROWSER_OPEN);
                }
            });
            return true;
        }

        if ("saveSchemes".equals(action)) {
            String schemes = args.getString(0);
            BrowserSchemeConfig browserSchemeConfig = new BrowserSchemeConfig(this.cordova.getActivity());
            // The scheme string is stored as given and the callback is never answered for this
            // action.
            browserSchemeConfig.setFilterSchemes(schemes);
            return true;
        }
        return false;
    }

    private void init(String callbackId, CordovaPlugin plugin) {
        if (callbackMap == null) {
            callbackMap = new HashMap<String, CordovaPlugin>();
        }
        callbackMap.put(callbackId, plugin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only BROWSER_OPEN is handled; results for other request codes are ignored.
        switch (requestCode) {
            case BROWSER_OPEN:
                try {
                    // RESULT_OK counts as success and every other code, including a cancel, as
                    // failure. An exception thrown while answering is logged rather than
                    // propagated.
                    if (resultCode == Activity.RESULT_OK) {
                        callbackContext.success("打开成功");
                    } else {
                        callbackContext.error("打开失败");
                    }
                } catch (Exception e) {
                    LOG.e("BrowserPlugin", "onActivityResult" + e.getMessage());
                }
                break;
        }
    }

    public static CordovaPlugin getPlugin(String callbackId) {
        // Returns null for an id that was never registered.
        return callbackMap.get(callbackId);
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }
}
