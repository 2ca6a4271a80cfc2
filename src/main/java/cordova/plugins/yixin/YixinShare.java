/*
 * Turns a JavaScript "share" call into a Yixin send request. execute copies the scene and share
 * kind from args into the options object at index 2, stores the callback in YixinConstants, then
 * queues a worker on Cordova's thread pool. The worker chooses one of five builders by
 * innerShareType. Each builder reads its options, may load a thumbnail from base64, a file, a
 * content URI or a URL, builds a YXMessage and sends it through the shared SDK handle. A builder
 * that sends leaves the callback open with a kept NO_RESULT, and any exception inside a builder
 * reports an error instead.
 */
package cordova.plugins.yixin;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXVideoMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YixinShare extends CordovaPlugin {

    /**
     * Refreshed from YixinConstants.init on each execute, before the worker is queued, so the
     * builders running on the pool thread send through the one shared handle.
     */
    private IYXAPI api;

    /**
     * Side in pixels of the square thumbnail made in shareImage; the music, video and page
     * builders encode their picture without scaling.
     */
    private static final int THUMB_SIZE = 80;

    /**
     * Expects args as [scene, innerShareType, options]; e.g. [1, 4, {"title": "a"}] yields options
     * with scene 1 and innerShareType 4 and ends in sharePage. A missing or non-object third entry
     * makes getJSONObject throw JSONException out of execute before anything is queued.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        api = YixinConstants.init(cordova.getActivity());
        if ("share".equals(action)) {
            // optInt gives 0 for a missing or non-numeric entry, so scene and innerShareType
            // default to 0, and a share kind of 0 selects a text share.
            Integer scene = args.optInt(0);
            JSONObject json = args.getJSONObject(2);
            json.put("scene", scene);
            json.put("innerShareType", args.optInt(1));
            // Kept before the worker is queued, for Yixin's answer (yxapi.YXEntryActivity).
            YixinConstants.callbackContext = callbackContext;
            this.executeInThread(json, callbackContext);
            // The worker reads neither of these values; both stay in the shared YixinConstants
            // fields after this call.
            YixinConstants.type = 0;
            YixinConstants.activity = (CordovaActivity) cordova.getActivity();
        }
        // true is returned for every action, so Cordova does not treat an unknown action as
        // invalid; only share does any work, and other actions get no callback result.
        return true;
    }

    private void executeInThread(final JSONObject json, final CallbackContext callbackContext) {
        Runnable worker = new Runnable() {
            public void run() {
                // A value outside 0 to 4 matches no case, so nothing is sent and the callback
                // receives no result at all.
                Integer type = json.optInt("innerShareType");
                switch (type) {
                    case 0: {
                        YixinShare.this.shareText(json, callbackContext);
                        break;
                    }
                    case 1: {
                        YixinShare.this.shareImage(json, callbackContext);
                        break;
                    }
                    case 2: {
                        YixinShare.this.shareMusic(json, callbackContext);
                        break;
                    }
                    case 3: {
                        YixinShare.this.shareVideo(json, callbackContext);
                        break;
                    }
                    case 4: {
                        YixinShare.this.sharePage(json, callbackContext);
                        break;
                    }
                }
            }
        };
        // The builders run here rather than on the calling thread because they may block on file,
        // content provider or network reads.
        this.cordova.getThreadPool().execute(worker);
    }

    /**
     * 1.文本
     *
     * @param json
     * @param callbackContext
     */
    private void shareText(JSONObject json, CallbackContext callbackContext) {
        try {
            // getString throws when description is absent, which lands in the catch and reports an
            // error; an empty string instead returns below without sending anything or answering
            // the callback.
            String text = json.getString("description");
            if (null == text || text.length() == 0) {
                return;
            }
            YXTextMessageData textObj = new YXTextMessageData();
            textObj.text = text;

            YXMessage msg = new YXMessage();
            msg.messageData = textObj;
            msg.description = text;

            SendMessageToYX.Req req = new SendMessageToYX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            req.scene = json.optInt("scene");
            api.sendRequest(req);
        } catch (Exception e) {
            callbackContext.error("分享失败");
            return;
        }

        // NO_RESULT with keepCallback leaves the JavaScript callback pending, so the stored
        // YixinConstants.callbackContext can still be answered when Yixin replies; the other
        // builders end the same way.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * 2.图片
     *
     * @param json
     * @param callbackContext
     */
    private void shareImage(JSONObject json, CallbackContext callbackContext) {
        String url = json.optString("image");
        // imageType picks the source of image: 0 base64 data, 1 a path or file/content URI, 2 a
        // remote URL. Any other value leaves bmp null, so createScaledBitmap throws below and the
        // catch reports an error.
        Integer imageType = json.optInt("imageType");
        YXImageMessageData imgObj = null;
        Bitmap bmp = null;
        //0.base64 字符串
        byte[] byteArray;
        try {
            switch (imageType) {
                case 0: {
                    // Invalid base64 throws and is reported through the catch; bytes that are not
                    // an image make decodeByteArray return null, which fails later at scaling.
                    byteArray = Base64.decode(url, Base64.DEFAULT);
                    bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    imgObj = new YXImageMessageData(bmp);
                    break;
                }
                case 1: {
                    if (url.startsWith("file://")) {
                        url = url.replace("file://", "");
                    } else if (url.startsWith("content://")) {
                        // A content URI is mapped to a file path by reading the media DATA column
                        // from the first row the resolver returns.
                        Uri uri = Uri.parse(url);
                        String[] proj = {MediaStore.Images.Media.DATA};
                        @SuppressWarnings("deprecation")
                        Cursor actualimagecursor = cordova.getActivity().getApplication().getContentResolver().query(uri, proj, null, null, null);
                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        url = actualimagecursor.getString(actual_image_column_index);
                    }
                    imgObj = new YXImageMessageData();
                    // The SDK gets the resolved path, while bmp is decoded from the same path only
                    // to build the thumbnail.
                    imgObj.imagePath = url;
                    bmp = BitmapFactory.decodeFile(url);
                    break;
                }
                case 2: {
                    imgObj = new YXImageMessageData();
                    imgObj.imageUrl = url;
                    // Only the bitmap is fetched. imageUrl keeps the remote URL as given.
                    bmp = BitmapFactory.decodeStream(new URL(url).openStream());
                    break;
                }
            }

            YXMessage msg = new YXMessage();
            msg.messageData = imgObj;

            // Scales to exactly 80 by 80 without keeping the aspect ratio, e.g. an 800 by 600
            // image is squeezed to 80 by 80 with filtering on.
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            // The full bitmap is recycled once the thumbnail exists, so bmp must not be used after
            // this; a picture already 80 by 80 is the thumbnail itself and stays.
            if (thumb != bmp) {
                bmp.recycle();
            }
            msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);

            SendMessageToYX.Req req = new SendMessageToYX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = json.optInt("scene");

            api.sendRequest(req);
        } catch (Exception e) {
            callbackContext.error("分享失败");
            return;
        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * 3.音乐
     *
     * @param json
     * @param callbackContext
     */
    private void shareMusic(JSONObject json, CallbackContext callbackContext) {
        String url = json.optString("music");
        String image = json.optString("image");
        String link = json.optString("link");
        // musicType 0 fills the normal-band fields and 1 the low-band fields, each with link as
        // the page and music as the audio data URL; any other value leaves messageData null.
        Integer musicType = json.optInt("musicType");
        YXMusicMessageData music = null;
        Bitmap bmp = null;
        try {
            switch (musicType) {
                case 0: {
                    music = new YXMusicMessageData();
                    music.musicUrl = link;
                    music.musicDataUrl = url;
                    break;
                }
                case 1: {
                    music = new YXMusicMessageData();
                    music.musicLowBandUrl = link;
                    music.musicLowBandDataUrl = url;
                    break;
                }
            }

            if (image != null && !image.trim().equals("") && !image.trim().equals("null")) {
                //本地绝对路径图片
                if (image.startsWith("file://")) {
                    bmp = BitmapFactory.decodeFile(image.replace("file://", ""));
                } else if (image.startsWith("content://")) {
                    Uri uri = Uri.parse(image);
                    String[] proj = {
                            MediaStore.Images.Media.DATA
                    };
                    @SuppressWarnings("deprecation")
                    Cursor actualimagecursor = cordova.getActivity().getApplication().getContentResolver().query(uri, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    bmp = BitmapFactory.decodeFile(actualimagecursor.getString(actual_image_column_index));
                } else if (image.startsWith("http://")) {
                    bmp = BitmapFactory.decodeStream(new URL(image).openStream());
                }
            }

            YXMessage msg = new YXMessage();
            msg.messageData = music;
            msg.title = json.optString("title");
            msg.description = json.optString("description");
            // thumbData stays null when no picture was loaded; otherwise the full-size bitmap is
            // encoded without scaling to THUMB_SIZE.
            msg.thumbData = bmp == null ? null : BitmapUtil.bmpToByteArray(bmp, true);

            SendMessageToYX.Req req = new SendMessageToYX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;
            req.scene = json.optInt("scene");
            api.sendRequest(req);
        } catch (Exception e) {
            callbackContext.error("分享失败");
            return;
        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * 4.视频
     *
     * @param json
     * @param callbackContext
     */
    private void shareVideo(JSONObject json, CallbackContext callbackContext) {
        String url = json.optString("video");
        String image = json.optString("image");
        // videoType 0 sets the normal URL and 1 the low-band URL from video; other values leave
        // video null.
        Integer videoType = json.optInt("videoType");
        YXVideoMessageData video = null;
        Bitmap bmp = null;
        try {
            switch (videoType) {
                case 0: {
                    video = new YXVideoMessageData();
                    video.videoUrl = url;
                    break;
                }
                case 1: {
                    video = new YXVideoMessageData();
                    video.videoLowBandUrl = url;
                    break;
                }
            }

            if (image != null && !image.trim().equals("") && !image.trim().equals("null")) {
                //本地绝对路径图片
                if (image.startsWith("file://")) {
                    bmp = BitmapFactory.decodeFile(image.replace("file://", ""));
                } else if (image.startsWith("content://")) {
                    Uri uri = Uri.parse(image);
                    String[] proj = {
                            MediaStore.Images.Media.DATA
                    };
                    @SuppressWarnings("deprecation")
                    Cursor actualimagecursor = cordova.getActivity().getApplication().getContentResolver().query(uri, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    bmp = BitmapFactory.decodeFile(actualimagecursor.getString(actual_image_column_index));
                } else if (image.startsWith("http://")) {
                    bmp = BitmapFactory.decodeStream(new URL(image).openStream());
                }
            }

            // The message gets its data through the constructor here, unlike shareMusic, which
            // assigns messageData afterwards.
            YXMessage msg = new YXMessage(video);
            msg.title = json.optString("title");
            msg.description = json.optString("description");
            msg.thumbData = bmp == null ? null : BitmapUtil.bmpToByteArray(bmp, true);

            SendMessageToYX.Req req = new SendMessageToYX.Req();
            req.transaction = buildTransaction("video");
            req.message = msg;
            req.scene = json.optInt("scene");
            // A missing scene falls back to 0 through optInt.
            api.sendRequest(req);
        } catch (Exception e) {
            callbackContext.error("分享失败");
            return;
        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * 5.网页
     *
     * @param json
     * @param callbackContext
     */
    private void sharePage(JSONObject json, CallbackContext callbackContext) {
        String link = json.optString("link");
        String image = json.optString("image");
        try {
            Bitmap bmp = null;
            YXWebPageMessageData webpage = new YXWebPageMessageData();
            webpage.webPageUrl = link;

            // Thumbnail loading mirrors shareMusic and shareVideo; a picture that fails to decode
            // leaves bmp null, and the page is sent without one.
            if (image != null && !image.trim().equals("") && !image.trim().equals("null")) {
                //本地绝对路径图片
                if (image.startsWith("file://")) {
                    bmp = BitmapFactory.decodeFile(image.replace("file://", ""));
                } else if (image.startsWith("content://")) {
                    Uri uri = Uri.parse(image);
                    String[] proj = {
                            MediaStore.Images.Media.DATA
                    };
                    @SuppressWarnings("deprecation")
                    Cursor actualimagecursor = cordova.getActivity().getApplication().getContentResolver().query(uri, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    bmp = BitmapFactory.decodeFile(actualimagecursor.getString(actual_image_column_index));
                } else if (image.startsWith("http://")) {
                    bmp = BitmapFactory.decodeStream(new URL(image).openStream());
                }
            }

            YXMessage msg = new YXMessage(webpage);
            msg.title = json.optString("title");
            msg.description = json.optString("description");
            msg.thumbData = bmp == null ? null : BitmapUtil.bmpToByteArray(bmp, true);

            SendMessageToYX.Req req = new SendMessageToYX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = json.optInt("scene");
            api.sendRequest(req);
        } catch (Exception e) {
            // Any failure while reading the thumbnail, including a network error on an http image,
            // ends here with the error result and no request sent.
            callbackContext.error("分享失败");
            return;
        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Tags a request with its kind followed by the current time in milliseconds, e.g. type "img"
     * at 1234 ms gives "img1234"; a null type gives the digits alone, and two calls of one kind in
     * the same millisecond get the same value.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
