/*
 * Answers the JavaScript "scan" action by opening CaptureActivity and returns the decoded text
 * through the Cordova callback. execute stores the callback context, and scan either asks for the
 * camera permission or starts the activity from the thread pool. The answer arrives later in one
 * of two asynchronous hooks: onRequestPermissionResult starts the activity once the permission is
 * granted, and onActivityResult reads the decoded text from the result intent. Both hooks answer
 * through the single stored context, so only the most recent execute call gets a reply.
 */
package cordova.plugins.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.apache.cordova.PermissionHelper;
import cordova.plugins.qrcode.android.CaptureActivity;

import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class QRCodePlugin extends CordovaPlugin {
	/**
	 * Extra key read from the returned intent in onActivityResult.
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";
	/**
	 * Lets onActivityResult tell the scan result apart from other activity results.
	 */
	private static final int REQUEST_CODE_SCAN = 0;
	public final static int TAKE_PIC_SEC = 3;
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// The later asynchronous hooks have no other way to reach the caller, so the context must
		// be kept; a second call replaces it.
		this.callbackContext = callbackContext;
		boolean flag = false;
		if ("scan".equals(action)) {
			scan(this, args, callbackContext);
			flag = true;
		}
		// Returning false for any other action makes Cordova report it as an invalid action.
		return flag;
	}

	private void scan(final QRCodePlugin scannerPlugin, final JSONArray args, final CallbackContext callbackContext) {
		// Without the permission nothing is launched here; the flow resumes in
		// onRequestPermissionResult with request code TAKE_PIC_SEC.
		if (!PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
			PermissionHelper.requestPermissions(this, TAKE_PIC_SEC, new String[] { Manifest.permission.CAMERA });
		} else {
			cordova.getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(scannerPlugin.cordova.getActivity(), CaptureActivity.class);
					scannerPlugin.cordova.startActivityForResult(scannerPlugin, intent, REQUEST_CODE_SCAN);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE_SCAN) {
			// A cancelled scan returns RESULT_CANCELED, and that case, like a missing intent, goes
			// to the error branch.
			if (Activity.RESULT_OK == resultCode && null != intent) {
				String codedContent = intent.getStringExtra(DECODED_CONTENT_KEY);
				callbackContext.success(codedContent);
			} else {
				callbackContext.error("未扫描到信息");
			}
		}
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
		throws JSONException {
		LOG.i("QRCodePlugin", "onRequestPermissionResult " + requestCode + Arrays.toString(grantResults));
		if (TAKE_PIC_SEC == requestCode) {
			// A request cancelled before the user answered has no results: not granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				final QRCodePlugin scannerPlugin = this;
				cordova.getThreadPool().execute(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(scannerPlugin.cordova.getActivity(),
								CaptureActivity.class);
						scannerPlugin.cordova.startActivityForResult(scannerPlugin, intent, REQUEST_CODE_SCAN);
					}
				});
			} else {
				callbackContext.error("未授权，扫描失败");
			}
		}
	}
}
