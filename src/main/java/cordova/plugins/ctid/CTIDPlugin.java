/*
 * Runs face liveness detection for a Cordova "liveDetect" call and returns the captured image
 * path. On API 23 and above, startLiveDetect first makes sure the camera permission is granted. If
 * it is not, the request is made and onRequestPermissionResult continues the flow. startLiveness
 * builds the action-sequence JSON and starts LivenessActivity for a result. onActivityResult saves
 * the returned bytes to a cache file. Each outcome goes through toResult to the callback stored by
 * execute.
 */
package cordova.plugins.ctid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.sensetime.stlivenesslibrary.ui.LivenessActivity;

import cordova.plugins.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CTIDPlugin extends CordovaPlugin {
    private static int CTID_CODE = 20;
    /**
     * Code 0 serves both as the permission request code and as the request code of the liveness
     * activity.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0;

    private CallbackContext callbackContext;
    private int ENCODE_TYPE = 0;// 图片编码 (0: JPG, 1: PNG )
    private int QUALITY = 100;
    /**
     * Directory named "liveness" under the external storage root, with a trailing separator; it is
     * created in startLiveness and passed to LivenessActivity as its result path.
     */
    private String SDCARD_STORAGE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "liveness" + File.separator;

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if ("liveDetect".equals(action)) {
            this.startLiveDetect(args, callbackContext);
            return true;
        }
        // Any other action is also reported as handled, and its callback is not answered.
        return true;
    }

    @SuppressLint("NewApi")
    private void startLiveness() {
        try {

            File imgFolder = new File(SDCARD_STORAGE_PATH);
            if (imgFolder.exists() == false) {
                imgFolder.mkdirs();
            }

            // Top-level plan object with fixed values; its "sequence" array is added after the
            // four actions are placed.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", "YOUR_UUID");
            jsonObject.put("userid", "YOUR_USER_ID");
            jsonObject.put("plan", "liveface");
            jsonObject.put("outType", "video");
            jsonObject.put("num", "55885875");
            jsonObject.put("action", "10");

            JSONArray jsonArray = new JSONArray();

            // Each result is indexed 0 to 3, one slot per action, so each string must yield at
            // least four entries.
            float[] thresholds = Utils.getThreshold("0.5 0.5 0.5 0.5");
            boolean[] losts = Utils.getLost("false false false false");

            JSONObject blink = new JSONObject();
            blink.put("action", "BLINK");
            blink.put("threshold", thresholds[0]);
            blink.put("lost", losts[0]);

            JSONObject mouth = new JSONObject();
            mouth.put("action", "MOUTH");
            mouth.put("threshold", thresholds[1]);
            mouth.put("lost", losts[1]);

            JSONObject nod = new JSONObject();
            nod.put("action", "NOD");
            nod.put("threshold", thresholds[2]);
            nod.put("lost", losts[2]);

            JSONObject yaw = new JSONObject();
            yaw.put("action", "YAW");
            yaw.put("threshold", thresholds[3]);
            yaw.put("lost", losts[3]);
            // The first four numbers from getDiffNO become the array positions of blink, mouth,
            // nod and yaw. JSONArray.put pads any gap with nulls. For example, positions [2,0,3,1]
            // give [mouth, yaw, blink, nod], and remove(3) then drops nod, leaving three actions.
            ArrayList<Integer> list = Util.getDiffNO(4);

            jsonArray.put(list.get(0), blink);
            jsonArray.put(list.get(1), mouth);
            jsonArray.put(list.get(2), nod);
            jsonArray.put(list.get(3), yaw);
            jsonArray.remove(3);
            jsonObject.put("sequence", jsonArray);
            String sequence = jsonObject.toString();
            // The serialized plan is parsed back into a string map whose entries fill the bundle
            // fields below.
            HashMap<String, String> hashMap = Utils.getPlanFromJson(sequence);


            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("sequence_json", sequence);
            bundle.putString("sequence_json", sequence);
            bundle.putString("uuid", hashMap.get("uuid"));
            bundle.putString("userid", hashMap.get("userid"));
            bundle.putString("plan", hashMap.get("plan"));
            bundle.putString("com.sensetime.liveness.motionSequence", hashMap.get("action"));
            bundle.putString("threshold", hashMap.get("threshold"));
            bundle.putString("lost", hashMap.get("lost"));
            bundle.putString("num", hashMap.get("num"));
            bundle.putString("outType", hashMap.get("outType"));

            // The integer "action" extra is set separately from the motion sequence, which is
            // taken from the map's "action" entry.
            bundle.putInt("action", 8);
            intent.putExtras(bundle);
            intent.setClass(this.cordova.getActivity(), LivenessActivity.class);
            intent.putExtra(LivenessActivity.EXTRA_RESULT_PATH, SDCARD_STORAGE_PATH);

            intent.putExtra(LivenessActivity.SEQUENCE_JSON, bundle.getString("sequence_json"));
            intent.putExtra("soundNotice", true);
            intent.putExtras(bundle);
            intent.putExtras(bundle);

            // The result returns to this plugin's onActivityResult, which does not check the
            // request code.
            this.cordova.startActivityForResult(this, intent, PERMISSION_REQUEST_CAMERA);

        } catch (Exception e) {
            // An exception while building or launching is only printed, and the JavaScript call
            // gets no answer.
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reads only the first result, matching the single CAMERA permission requested. A denial,
        // or a request cancelled with no results, shows a toast and answers "-1".
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // Request for camera permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLiveness();
            } else {
                // Permission request was denied.
                Toast.makeText(this.cordova.getActivity(), "Camera 权限被拒绝, 不能启动活体检测.",
                        Toast.LENGTH_SHORT).show();
                // Code "-1" goes through toResult's error path.
                this.toResult("-1", "Camera 权限被拒绝, 不能启动活体检测.", null);
            }
        }
    }

    @SuppressLint("NewApi")
    private static boolean isMarshmallow() {
        // Runtime permission checks exist from API 23; below that, the permission is granted at
        // install and startLiveness runs directly.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    @SuppressLint("NewApi")
    private void startLiveDetect(final JSONArray args, final CallbackContext callbackContext) {
        if (isMarshmallow()) {

            // checkSelfPermission needs API 23, which the isMarshmallow guard ensures.
            int permissionCheck = this.cordova.getActivity().checkSelfPermission(Manifest.permission.CAMERA);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (this.cordova.getActivity().shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                }
                // The answer arrives in onRequestPermissionResult with the same request code.
                this.cordova.requestPermissions(this, PERMISSION_REQUEST_CAMERA,
                        new String[]{Manifest.permission.CAMERA});
            } else {
                startLiveness();
            }

        } else {
            startLiveness();
        }
    }


    /**
     * 活体检测结果回调
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent intent) {
        // Only the result code decides the outcome; the request code is not checked.
        JSONObject jsonObject = new JSONObject();
        switch (resultCode) {
            case Activity.RESULT_OK:
                try {
                    // If the "result" extra is missing, the write fails inside saveToFileX, which
                    // returns null; put with a null value leaves imgPath out, and code "0" is
                    // still sent. A null intent throws here instead and is reported as code "1".
                    jsonObject.put("imgPath", this.saveToFileX(intent.getByteArrayExtra("result")));
                    this.toResult("0", "检测成功", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.toResult("1", "系统异常，识别失败", null);
                }
                return;
            default:
                break;
        }
        // Every result code other than RESULT_OK, cancel included, ends here as "-1".
        this.toResult("-1", "检测被取消", null);
    }

    /**
     * 使用BufferedOutputStream（缓冲流）写图片
     */
    private String saveToFileX(byte[] bytes) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // The file name is the current time in milliseconds with a .jpg suffix, whatever the
            // bytes contain.
            File imgFile = new File(this.getTempDirectoryPath(), System.currentTimeMillis() + ".jpg");
            fos = new FileOutputStream(imgFile);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            // The path is computed before the finally block runs, but the streams close before the
            // caller receives it, so the buffered bytes are already on disk.
            return "file://" + Uri.fromFile(imgFile).getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when creating or writing the file threw.
        return null;
    }

    /**
     * 保存Bitmap
     */
    private String saveToFile(Bitmap bitmap, int encodeType, int quality) {
        File imgFile = createImageFile(encodeType);
        try {
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(imgFile));
            // Encode type 0 selects JPEG and any other value PNG; Android's PNG compression is
            // lossless and ignores quality.
            if (encodeType == 0) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
            }
            return "file://" + Uri.fromFile(imgFile).getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private File createImageFile(int encodeType) {
        // Only 0 maps to ".jpg"; every other encode type gets ".png".
        String suffix = encodeType == 0 ? ".jpg" : ".png";
        return new File(this.getTempDirectoryPath(), System.currentTimeMillis() + suffix);
    }

    /**
     * Wraps code and msg, plus data when it is given, into one object. Code "0" goes to success
     * and anything else to error. For example, ("-1", msg, null) sends {"code":"-1","msg":msg}
     * through error.
     */
    private void toResult(String code, String msg, JSONObject jsonObject) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("msg", msg);
            if (jsonObject != null)
                object.put("data", jsonObject);
        } catch (JSONException e) {

        }
        // Codes are compared as strings, so "0" must be passed exactly.
        if ("0".equals(code)) {
            this.callbackContext.success(object);
        } else {
            this.callbackContext.error(object);
        }
    }

    private String getTempDirectoryPath() {
        // Uses the app's external cache directory when external storage is mounted, otherwise the
        // internal cache; mkdirs creates the chosen directory if it is missing.
        File cache = null;
        // SD Card Mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cache = this.cordova.getActivity().getExternalCacheDir();
        }
        // Use internal storage
        else {
            cache = this.cordova.getActivity().getCacheDir();
        }

        // Create the cache directory if it doesn't exist
        cache.mkdirs();
        return cache.getAbsolutePath();
    }
}
