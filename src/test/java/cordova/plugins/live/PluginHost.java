package cordova.plugins.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Calls;
import host.Page;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's main activity with its page, as the live and video tests drive it: calls from the
 * page, the screens that the plugins start for a result, and their results handed back.
 */
public class PluginHost {
	public final CrossPlatformActivity activity;
	public final Page page;

	public PluginHost() throws Exception {
		BaiduApplication.isFirstCreate = true;
		activity = Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		page = Page.attach(activity, null);
	}

	public void exec(String feature, String action, String callbackId, String args) throws Exception {
		Page.webView(activity).getPluginManager().exec(feature, action, callbackId, args);
	}

	/**
	 * The screen that a plugin starts for a result, once started (plugins start it from their
	 * thread pool); the main activity's permission requests are passed over.
	 */
	public ShadowActivity.IntentForResult started() throws Exception {
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> {
			started[0] = shadowOf(activity).getNextStartedActivityForResult();
			return started[0] != null && started[0].intent.getComponent() != null;
		});
		return started[0];
	}

	/** Hands the result that the screen finished with back to the main activity, as Android does. */
	public void result(ShadowActivity.IntentForResult started, Activity screen) {
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		assertTrue("timed out", condition.getAsBoolean() || Calls.await(condition::getAsBoolean, 10000) != null);
	}

	/** Android creates or destroys a surface view's surface as its window shows or goes. */
	public static void surface(SurfaceView view, boolean created) {
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
