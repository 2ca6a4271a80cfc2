package com.zendetro.mobile.plugins.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import host.Page;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

/**
 * What the sharing tests share: a picture as bytes, file and URL (of the thumbnails' own size,
 * 200x200), and a call from the page.
 */
public class Shares {
	public static final byte[] PNG = png(200);

	/** A square picture of that side. */
	public static byte[] png(int side) {
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static String file(Activity activity) throws IOException {
		File file = new File(activity.getFilesDir(), "share.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(PNG);
		}
		return "file://" + file;
	}

	/** The picture at an http URL of this machine. */
	public static String url() throws IOException {
		AppServer server = AppServer.start(0);
		server.handle("/share.png", request -> {
			AppServer.Response response = new AppServer.Response();
			response.contentType = "image/png";
			response.body = PNG;
			return response;
		});
		return server.base() + "/share.png";
	}

	/**
	 * Calls the plugin as the page does; the sharing app's answer starts the app's entry screen
	 * as Android would, which finishes at once. Returns what reached the page.
	 */
	public static String share(Activity activity, Page page, String feature, String action, String callbackId,
			String args, Class<? extends Activity> entry) throws Exception {
		int before = page.scripts().length();
		Intent answer = call(activity, page, feature, action, callbackId, args);
		if (answer != null) {
			assertEquals(entry.getName(), answer.getComponent().getClassName());
			assertTrue(Robolectric.buildActivity(entry, answer).setup().get().isFinishing());
		}
		return page.scripts().substring(before);
	}

	/**
	 * Calls the plugin as the page does and returns the activity that the app is asked to start
	 * next (the sharing app's answer), or null once the page had an answer and nothing came.
	 */
	public static Intent call(Activity activity, Page page, String feature, String action, String callbackId, String args)
			throws Exception {
		Page.webView(activity).getPluginManager().exec(feature, action, callbackId, args);
		long end = System.currentTimeMillis() + 5000;
		Intent started = null;
		while (started == null && System.currentTimeMillis() < end) {
			boolean answered = page.scripts().contains("'" + callbackId + "'");
			ShadowLooper.idleMainLooper();
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (answered && started == null) {
				break;
			}
			Thread.sleep(10);
		}
		return started;
	}
}
