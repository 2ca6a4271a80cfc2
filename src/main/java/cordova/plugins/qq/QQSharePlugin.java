/*
 * Cordova plugin that shares content to QQ or Qzone through the Tencent SDK. execute reads the
 * scene, share type and content object from the arguments and stores the callback. It then hands
 * the work to a thread-pool task that builds a parameter Bundle and calls shareToQQ or
 * shareToQzone. The SDK's result returns through onActivityResult into qqShareListener, which
 * reports success, cancel or failure on the stored callback.
 */
package cordova.plugins.qq;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQSharePlugin extends CordovaPlugin {
    /**
     * Shared by execute and the listener. Each share call replaces it, so the listener answers
     * whichever call stored it last.
     */
    private CallbackContext callbackContext = null;
    private IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onCancel() {
            cancelExecute();
        }

        @Override
        public void onComplete(Object response) {
            successExecute();
        }

        @Override
        public void onError(UiError error) {
            errorExecute();
        }

    };

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Runs on every call, so mTencent and appName are rebuilt before any action.
        QQConstants.init(cordova.getActivity());
        if ("share".equals(action)) {
            try {
                // Registering this plugin makes Cordova route the SDK's activity result to
                // onActivityResult below.
                cordova.setActivityResultCallback(this);
                this.callbackContext = callbackContext;
                // optInt gives 0 for a missing or non-numeric entry, so a missing scene means QQ.
                // A missing object at index 2 throws from getJSONObject, and the catch reports it
                // as a failure.
                final Integer scene = args.optInt(0);
                final Integer type = args.optInt(1);
                final JSONObject object = args.getJSONObject(2);
                // Scene and type are written into the object so the worker task can read the type
                // back as innerShareType.
                object.put("scene", scene);
                object.put("innerShareType", type);
                if (scene == 0) {
                    executeQQInThread(object, callbackContext);
                } else if (scene == 1) {
                    executeQZoneInThread(object, callbackContext);
                } else {
                    callbackContext.error("分享失败");
                }
            } catch (Exception e) {
                callbackContext.error("分享失败");
            }
            QQConstants.type = 0;
            QQConstants.activity = (CordovaActivity) cordova.getActivity();
        }
        // Returns true for every action, so Cordova never reports an unknown action. Only "share"
        // ever answers the callback.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Tencent.onActivityResultData(requestCode, resultCode, intent, qqShareListener);
    }

    private void executeQZoneInThread(final JSONObject json, final CallbackContext callbackContext) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Integer type = json.optInt("innerShareType");
                executeQZoneShare(type, json);
            }
        };
        this.cordova.getThreadPool().execute(runnable);
    }

    private void executeQQInThread(final JSONObject json, final CallbackContext callbackContext) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Integer type = json.optInt("innerShareType");
                executeQQShare(type, json);
            }
        };
        this.cordova.getThreadPool().execute(runnable);
    }

    /**
     * Maps types 0 to 3 onto QQShare request kinds. Types 1 and 2 also set the flag that opens the
     * Qzone dialog automatically, and any other type puts no req_type. Missing JSON fields become
     * empty strings through optString. For example, type 1 with image "a.png" puts "a.png" under
     * both imageLocalUrl and imageUrl.
     */
    private Bundle getQQParams(int type, JSONObject object) {
        Bundle params = new Bundle();
        switch (type) {
            case 0:
                params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                break;
            case 1:
                params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                params.putString("imageLocalUrl", object.optString("image"));
                params.putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
                break;
            case 2:
                params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_AUDIO);
                params.putString("audio_url", object.optString("music"));
                params.putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
                break;
            case 3:
                params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_APP);
                break;
            default:
                break;
        }
        params.putString("title", object.optString("title"));
        params.putString("summary", object.optString("description"));
        params.putString("targetUrl", object.optString("link"));

        params.putString("imageUrl", object.optString("image"));
        params.putString("appName", QQConstants.appName);
        return params;
    }

    private Bundle getQZoneParams(int type, final JSONObject json) {
        Bundle params = new Bundle();
        // Qzone takes image URLs as a list. The list always holds exactly one entry, which is
        // empty when the object has no image. Only type 0 sets a request type.
        ArrayList<String> imageUrl = new ArrayList<String>();
        imageUrl.add(json.optString("image"));
        switch (type) {
            case 0:
                params.putInt("req_type", QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);//固定常量 代表消息类型
                break;
            default:
                break;
        }
        params.putString("title", json.optString("title"));//分享的标题
        params.putString("summary", json.optString("description"));//分享的摘要
        params.putString("targetUrl", json.optString("link"));//这条分享消息被好友点击后的跳转URL。
        params.putStringArrayList("imageUrl", imageUrl);
        params.putString("appName", QQConstants.appName);//应用名称
        return params;
    }

    private void executeQQShare(int type, JSONObject object) {
        try {
            // Runs on a pool thread. An exception while starting the share is reported on the
            // stored callback; the share's outcome arrives later through qqShareListener.
            QQConstants.mTencent.shareToQQ(cordova.getActivity(), getQQParams(type, object), qqShareListener);
        } catch (Exception e) {
            callbackContext.error("分享失败");
        }
    }

    private void executeQZoneShare(int type, final JSONObject object) {
        try {
            QQConstants.mTencent.shareToQzone(cordova.getActivity(), getQZoneParams(type, object), qqShareListener);
        } catch (Exception e) {
            callbackContext.error("分享失败");
        }
    }

    /**
     * A cancel is reported to JavaScript as an error with its own message rather than as a
     * success.
     */
    private void cancelExecute() {
        callbackContext.error("用户取消");
    }

    private void successExecute() {
        callbackContext.success("分享成功");
    }

    private void errorExecute() {
        callbackContext.error("分享失败");
    }

}
