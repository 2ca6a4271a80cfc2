/*
 * Launches a player activity from a Cordova action and, when playback moves into a floating
 * window, binds a local service that hosts that window. execute stores the callback context and
 * request JSON, removes any earlier floating playback through startLive(false, 0), then starts the
 * player activity for a result. onActivityResult turns the returned extras into an error, share or
 * purchase callback and reports leaving the session. startPlayBack binds MediaPlaybackService,
 * whose binder builds the floating view with this plugin as listener, while startLive unbinds it
 * and either reopens the activity or stops the shared player.
 */
package cordova.plugins.live;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenreren.tianyi.Servers;

import cordova.plugins.PluginUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePlugin extends CordovaPlugin implements MyFloatView.NotiNeedRestarLive {

    private static final String TAG = "LivePlugin";

    private static final int PLAYER_OPEN = 1;
    /**
     * The three %s slots are filled in order by pluginId, the event name (SHARE or PURCHASE) and
     * its value; they sit inside single quotes, which is why a free-form purchase link goes
     * through escapeJsString first.
     */
    public static final String CALL_BACK = "navigator.ZhiBo.excuteCallback('%s','%s','%s');";
    public static final String SHARE = "share";
    public static final String PURCHASE = "purchase";

    /**
     * Static so getPlugin can look up an instance by Cordova callback id; created lazily in init
     * and, being private with no removal here, it gains an entry on every execute call.
     */
    private static Map<String, CordovaPlugin> callbackMap;
    private CallbackContext callbackContext;
    /**
     * Overwritten on every execute, so static callers, the runnables and the service connection
     * all act on the latest instance.
     */
    public static LivePlugin plugin;
    private String pluginId;
    /**
     * Request data with backslashes stripped, kept so startLive can reopen the player with the
     * same payload.
     */
    private String json;
    public Boolean binded = false;
    private MediaPlaybackService.MyBinder binder = null;
    /**
     * play_url and isLive are stored by startPlayBack and read later in onServiceConnected,
     * because binding completes asynchronously.
     */
    private String play_url = null;
    private Boolean isLive = true;
    /**
     * Cleared right after an exit notification, so an exit is reported at most once per stored
     * session id.
     */
    private String sessionId = null;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Boolean result = false;
        plugin = this;
        LivePlugin.plugin.init(callbackContext.getCallbackId(), this);
        this.callbackContext = callbackContext;
        if ("openZhiBoVC".equals(action)) {
            // Any floating window and player left from an earlier open are torn down first, on the
            // UI thread.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLive(false, 0);
                }
            });
            JSONObject jsonOb = args.optJSONObject(0);
            // pluginId is the page-side id used in CALL_BACK scripts, distinct from the Cordova
            // callback id handed to the activity.
            pluginId = jsonOb.optString("callbackId");
            // Every backslash is removed, e.g. {\"a\":1} becomes {"a":1}.
            json = jsonOb.optString("data").replace("\\", "");

            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(plugin.cordova.getActivity().getApplicationContext(), PlayerMainActivity.class);
                    intent.putExtra("object", json);
                    intent.putExtra("callbackId", callbackContext.getCallbackId());
                    // Passing plugin routes the activity result back to onActivityResult under
                    // PLAYER_OPEN.
                    plugin.cordova.startActivityForResult(plugin, intent, PLAYER_OPEN);
                }
            });
            // Only openZhiBoVC is handled; any other action returns false.
            result = true;
        }
        return result;
    }

    private void init(String callbackId, CordovaPlugin plugin) {
        if (callbackMap == null) {
            callbackMap = new HashMap<String, CordovaPlugin>();
        }
        callbackMap.put(callbackId, plugin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case PLAYER_OPEN:
                if (resultCode == Activity.RESULT_OK) {
                    if (callbackContext != null) {
                        String error = intent.getStringExtra("ERROR");
                        // An ERROR extra takes precedence: no script runs and the JS call fails
                        // with that text.
                        if (error != null) {
                            callbackContext.error(error);
                        } else {
                            String purchase = intent.getStringExtra("purchaseLink");
                            Boolean isshare = intent.getBooleanExtra("liveShare", false);
                            // Share wins over purchase: when liveShare is true any purchaseLink is
                            // ignored, and the context succeeds either way.
                            if (isshare) {
                                PluginUtils.exeuteScript(plugin, String.format(CALL_BACK, plugin.getPluginId(), SHARE, "true"));
                            } else {
                                if (purchase != null) {
                                    PluginUtils.exeuteScript(plugin, String.format(CALL_BACK, plugin.getPluginId(), PURCHASE, escapeJsString(purchase)));
                                }
                            }
                            callbackContext.success();
                        }

                    }
                    // Runs for every RESULT_OK, even without a callback context, so the server
                    // hears the exit for the session the activity returned.
                    sessionId = intent.getStringExtra("sessionId");
                    if (sessionId!=null) {
                        notifyWatchNum(sessionId, "exit");
                        sessionId = null;
                    }
                } else {
                    // Any non-OK result still completes the JS call with success, without an event
                    // script.
                    if (callbackContext != null) {
                        callbackContext.success();
                    }
                }

                break;
            default:
                break;
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Returns null when no execute has run yet or the id was never registered.
     */
    public static CordovaPlugin getPlugin(String callbackId) {
        CordovaPlugin plugin = null;
        if (callbackMap != null) {
            plugin = callbackMap.get(callbackId);
        }
        return plugin;
    }


    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    private ServiceConnection conn = new ServiceConnection() {

        // The cast relies on MediaPlaybackService.onBind returning its MyBinder; the view is
        // created with the url and live flag startPlayBack stored before binding.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binded = true;
            binder = (MediaPlaybackService.MyBinder) service;
            binder.createFloatView(plugin, play_url, isLive, plugin.cordova.getActivity());
            LOG.d(TAG, "onServiceConnected" + binded);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; binder keeps its last value, so unbind still calls
            // destroyFloatView on it.
            binded = false;
        }
    };

    /**
     * Stores url, live flag and session id for the connection callback, releases the activity
     * player's video surface, and binds with BIND_AUTO_CREATE so the service is created if not
     * running.
     */
    public void startPlayBack(String url, Boolean live, String seesionId) {
        Intent intent = new Intent(plugin.cordova.getActivity(), MediaPlaybackService.class);
        play_url = url;
        isLive = live;
        sessionId = seesionId;
        if(PlayerMainActivity.mPlayer!=null) {
            PlayerMainActivity.mPlayer.releaseVideoSurface();
        }
        plugin.cordova.getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * destroyFloatView runs whenever a binder was ever received, but unbindService only while
     * binded is true, so a repeated call does not unbind twice.
     */
    public void unbind() {
        if (binder != null) {
            binder.destroyFloatView();
        }
        if (binded) {
            plugin.cordova.getActivity().unbindService(conn);
            binded = false;
        }
    }

    /**
     * Implements the NotiNeedRestarLive callback and is also used by execute and onDestroy with
     * needStart false. Both paths first remove the floating view. True pauses the player and
     * reopens the activity with the saved json, backFromService and the position under key
     * POSITON, so its result again reaches onActivityResult; false reports the session exit and
     * stops, destroys and clears the shared player.
     */
    @Override
    public void startLive(final Boolean needStart, int position) {
        LOG.i(TAG, "startLive:" + needStart);
        unbind();
        if (needStart) {
            if(PlayerMainActivity.mPlayer!=null) {
                PlayerMainActivity.mPlayer.pause();
            }
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(plugin.cordova.getActivity().getApplicationContext(), PlayerMainActivity.class);
                    intent.putExtra("object", json);
                    intent.putExtra("callbackId", callbackContext.getCallbackId());
                    intent.putExtra("backFromService", true);
                    intent.putExtra("POSITON",position);
                    plugin.cordova.startActivityForResult(plugin, intent, PLAYER_OPEN);
                }
            });

        } else {
            if (sessionId!=null) {
                notifyWatchNum(sessionId, "exit");
                sessionId = null;
            }
            if(PlayerMainActivity.mPlayer!=null) {
                PlayerMainActivity.mPlayer.stop();
                PlayerMainActivity.mPlayer.destroy();
                PlayerMainActivity.mPlayer = null;
            }
        }

    }

    @Override
    public void onDestroy() {
        // Teardown reuses the close path: floating window removed, exit reported, player released.
        startLive(false,0);
    }

    // Reports entering or leaving a live session to the server on a background thread.
    public static void notifyWatchNum(final String sessionId, final String type) {
        // A new thread per call rather than Cordova's pool; any exception, including a response
        // whose data is not an Integer or whose resultCode is not a String, is caught and only
        // logged.
        new Thread() {
            @Override
            public void run(){
                try {
                    URL url = new URL(Servers.address("http://live-api.example/dandelion-live-interface/chatroom/enterExitLive"));
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setRequestProperty("Charset","UTF-8");
                    PrintWriter printWriter = new PrintWriter(httpURLConnection.getOutputStream());
                    // Form-encoded body, e.g. session a b with type exit sends
                    // sessionId=a+b&type=exit.
                    printWriter.write("sessionId=" + URLEncoder.encode(sessionId, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8"));
                    printWriter.flush();
                    BufferedInputStream bis = new BufferedInputStream(httpURLConnection.getInputStream());
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte [] arr = new byte[1024];
                    int len ;
                    // The whole response is buffered in 1024-byte chunks before being parsed as
                    // UTF-8 JSON.
                    while ((len=bis.read(arr))!=-1) {
                        bos.write(arr,0,len);
                        bos.flush();
                    }
                    bos.close();
                    JSONObject json = new JSONObject(bos.toString("utf-8"));
                    Integer data = (Integer) json.get("data");
                    String resultCode = (String)json.get("resultCode");
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.e(TAG, e.toString());
                }
            }
        }.start();
    }
}
