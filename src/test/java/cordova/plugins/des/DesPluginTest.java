/*
 * Tests DesPlugin through a host activity. The public call helper execs an action with a unique
 * callbackId and polls the page's scripts for up to 10 seconds for the callbackFromNative call
 * carrying that id. It returns the success flag and the first message element. The tests check an
 * encode and decode round trip for remote values 1 and 0, error answers for bad input or a bad
 * direction, and that SimpleDes rejects an operation that does not match its direction.
 */
package cordova.plugins.des;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Page;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DesPluginTest {
	/**
	 * The static count gives every call a fresh callbackId, such as DesPlugin1 and then
	 * DesPlugin2, so an earlier answer never matches the prefix.
	 */
	private static int calls;

	@Before
	public void firstInstance() {
		BaiduApplication.isFirstCreate = true;
	}

	public static CrossPlatformActivity start() {
		return Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	/**
	 * Calls a plugin as the page does and waits (bounded) for its answer: [success, message], the
	 * message as the page gets it.
	 */
	public static Object[] call(CrossPlatformActivity activity, String feature, String action, Object... args)
			throws Exception {
		Page page = Page.attach(activity, null);
		String callbackId = feature + (++calls);
		Page.webView(activity).getPluginManager().exec(feature, action, callbackId, new JSONArray(args).toString());
		String prefix = "cordova.callbackFromNative('" + callbackId + "',";
		long end = System.currentTimeMillis() + 10000;
		// Each pass idles the main looper and sleeps 10 ms, so answers posted from another thread
		// can arrive before the deadline.
		while (!page.scripts().contains(prefix) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		String scripts = page.scripts();
		int at = scripts.indexOf(prefix);
		assertTrue("no answer to " + callbackId + ": " + scripts, at >= 0);
		// After the prefix come the success flag, the status and then the message array. For
		// example, "true,1,[\"ab\"],false);" yields true and "ab".
		String rest = scripts.substring(at + prefix.length());
		boolean success = rest.startsWith("true");
		int open = rest.indexOf('['), close = rest.lastIndexOf(']');
		return new Object[] { success, new JSONArray(rest.substring(open, close + 1)).get(0) };
	}

	@Test
	public void encodeAndDecodeRoundTripEachWay() throws Exception {
		CrossPlatformActivity activity = start();
		// Each remote value gets a full round trip, decoding with the same value that encoded.
		for (int remote : new int[] { 1, 0 }) {
			Object[] cipher = call(activity, "DesPlugin", "encode", "天翼 tianyi=1;", remote);
			assertEquals(true, cipher[0]);
			assertNotEquals("天翼 tianyi=1;", cipher[1]);
			Object[] plain = call(activity, "DesPlugin", "decode", cipher[1], remote);
			assertEquals(true, plain[0]);
			assertEquals("天翼 tianyi=1;", plain[1]);
		}
	}

	@Test
	public void badInputOrDirectionAnswersAnError() throws Exception {
		CrossPlatformActivity activity = start();
		assertEquals(false, call(activity, "DesPlugin", "decode", "not cipher text", 1)[0]);
		// A 16-character hex string that is not valid ciphertext still answers an error.
		assertEquals(false, call(activity, "DesPlugin", "decode", "0123456789abcdef", 1)[0]);
		// A direction that is not a number answers an error instead of throwing.
		assertEquals(false, call(activity, "DesPlugin", "encode", "text", "far")[0]);
		try {
			// Encrypting FROM_SERVER and decrypting TO_MOBILE must both throw. Reaching the
			// AssertionError line fails the test.
			SimpleDes.encrypt("key", "text", DataDirection.FROM_SERVER);
			throw new AssertionError("encrypting from the server");
		} catch (LawlessDataDirectionException expected) {
		}
		try {
			SimpleDes.decrypt("key", "00", DataDirection.TO_MOBILE);
			throw new AssertionError("decrypting to the mobile");
		} catch (LawlessDataDirectionException expected) {
		}
	}
}
