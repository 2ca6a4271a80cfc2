package host;

import android.app.Activity;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Calls a plugin through the Cordova bridge as the page does and waits for what reaches the page. */
public final class Calls {
	private Calls() {
	}

	/** Calls feature.action and returns the page's script for callbackId (null if none came in 5 s). */
	public static String call(Activity activity, Page page, String feature, String action, String callbackId,
			String args) throws Exception {
		Page.webView(activity).getPluginManager().exec(feature, action, callbackId, args);
		return answer(page, callbackId, 5000);
	}

	/** The page's script for callbackId once it came, within waitMs (null if none came). */
	public static String answer(Page page, String callbackId, long waitMs) throws Exception {
		return script(page, "'" + callbackId + "'", waitMs);
	}

	/** The page's first script holding text once it came, within waitMs (null if none came). */
	public static String script(Page page, String text, long waitMs) throws Exception {
		return await(() -> {
			for (String script : page.scripts().split("\n")) {
				if (script.contains(text)) {
					return script;
				}
			}
			return null;
		}, waitMs);
	}

	/**
	 * Runs the main looper until condition gives something other than null or false, within waitMs;
	 * returns that, or null.
	 */
	public static <T> T await(Callable<T> condition, long waitMs) throws Exception {
		long end = System.currentTimeMillis() + waitMs;
		do {
			ShadowLooper.idleMainLooper();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return null;
	}
}
