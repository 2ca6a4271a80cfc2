/*
 * Lets JavaScript start and stop shake detection. "start" builds a ShakeListener on the thread
 * pool and succeeds at once. When a shake is detected, the listener is stopped, the phone
 * vibrates, and the result is sent to the page as a script call: code 0 on success, 1 if that step
 * throws. "stop" stops the current listener, if there is one. The vibrator and the listener are
 * static, so all plugin instances share them.
 */
package cordova.plugins.shake;

import android.app.Service;
import android.os.Vibrator;

import cordova.plugins.PluginUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ShakePlugin extends CordovaPlugin {
	/**
	 * Takes a numeric status and a quoted message; for example, status 0 gives
	 * navigator.shake.executeCallback(0,'成功');
	 */
	private static final String CALLBACK_STR = "navigator.shake.executeCallback(%s,'%s');";
	private static Vibrator mVibrator = null;
	private static ShakeListener shakeListener = null;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Fetched once from the application context and reused by startVibrato.
		if(mVibrator==null){
			mVibrator = (Vibrator) cordova.getActivity().getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		}
		boolean actionValidate = true;
		if ("start".equals(action)) {
			shakeStart(this, args, callbackContext);
		} else if ("stop".equals(action)) {
			shakeStop(this, args, callbackContext);
		} else {
			actionValidate = false;
		}
		// Unknown actions return false, so Cordova reports them as invalid.
		return actionValidate;
	}

	private void shakeStart(final CordovaPlugin plugin, final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Each start replaces the shared listener that stop and onShake then use.
					shakeListener = new ShakeListener(plugin.cordova.getActivity());
					shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

						@Override
						public void onShake() {
							try {
								shakeListener.stop();
								startVibrato();
								String script = String.format(CALLBACK_STR, 0, "成功");
								PluginUtils.exeuteScript(plugin, script);
							} catch (Exception e) {
								String script = String.format(CALLBACK_STR, 1, "失败");
								PluginUtils.exeuteScript(plugin, script);
							}
						}
					});
					// This success only confirms that listening began; the shake itself is
					// reported later through the script.
					callbackContext.success("打开成功");
				} catch (Exception e) {
					callbackContext.error("打开失败");
				}
			}
		});
	}

	private void shakeStop(final CordovaPlugin plugin, final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (shakeListener != null) {
						shakeListener.stop();
					}
					callbackContext.success("停止成功");
				} catch (Exception e) {
					callbackContext.error("停止失败");
				}
			}
		});
	}

	public void startVibrato() {
		// Android reads the pattern as wait 500 ms, vibrate 200 ms, pause 500 ms, then vibrate 200
		// ms; a repeat index of -1 plays it once.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}
}
