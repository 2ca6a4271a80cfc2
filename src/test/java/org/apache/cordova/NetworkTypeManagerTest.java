/*
 * Exercises the NetworkTypeManager plugin against a fake telephony carriers provider and the test
 * app server. It covers adding the ctnet and ctwap APN rows, choosing and reading the preferred
 * APN, telling Wi-Fi from mobile, the operator type, and getPhoneNumber, which switches APN for
 * its request and then switches back. Each call's answer is checked as the exact Cordova callback
 * script it produces.
 */
package org.apache.cordova;

import static host.Calls.answer;
import static host.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Carriers;
import host.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeManagerTest {
	private CrossPlatformActivity activity;
	private Page page;
	private Carriers carriers;

	@Before
	public void start() throws Exception {
		// This flag is static, so it is reset here; otherwise a value left by an earlier test in
		// the same JVM would carry over.
		BaiduApplication.isFirstCreate = true;
		AppServer.start(0);
		// The provider is registered under the telephony authority, so the plugin's carriers
		// queries reach this fake and the test can read its rows and preferred id directly.
		carriers = Robolectric.setupContentProvider(Carriers.class, "telephony");
		activity = Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		page = Page.attach(activity, null);
	}

	/**
	 * System properties and the default Authenticator are JVM-wide, so clearing them keeps a proxy
	 * left by a failed getPhoneNumber run out of later tests.
	 */
	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("proxySet");
		java.net.Authenticator.setDefault(null);
	}

	/**
	 * This is the tail of a successful callback: ok("true") gives ,true,1,[true],false); which
	 * means success, status OK, the single message and no keepCallback.
	 */
	private String ok(String message) {
		return ",true,1,[" + message + "],false);";
	}

	@Test
	public void apnEntriesSwitchingWifiAndMobileType() throws Exception {
		assertEquals("cordova.callbackFromNative('a1'" + ok("\"content:\\/\\/telephony\\/carriers\\/1\""),
				call(activity, page, "NetworkTypeManager", "insertNetItemValue", "a1", "[]"));
		call(activity, page, "NetworkTypeManager", "insertWapItemValue", "a2", "[]");
		// rows.get(1) is the second inserted row, the ctwap one, and the test checks its columns 3
		// and 5.
		assertEquals("ctwap@mycdma.cn", carriers.rows.get(1)[3]);
		assertEquals("10.0.0.200", carriers.rows.get(1)[5]);
		// The ctwap insert leaves its own row, id 2, as the preferred APN.
		assertEquals("2", carriers.preferred);

		assertEquals("cordova.callbackFromNative('a3'" + ok("true"),
				call(activity, page, "NetworkTypeManager", "setPreferAPN", "a3", "[\"ctwap\"]"));
		assertEquals("cordova.callbackFromNative('a4'" + ok("\"ctwap\""),
				call(activity, page, "NetworkTypeManager", "getPreferAPN", "a4", "[]"));
		assertEquals("cordova.callbackFromNative('a5'" + ok("true"),
				call(activity, page, "NetworkTypeManager", "setPreferAPN", "a5", "[\"ctnet\"]"));
		assertEquals("cordova.callbackFromNative('a6'" + ok("\"ctnet\""),
				call(activity, page, "NetworkTypeManager", "checkNetWifi", "a6", "[]"));

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// With mobile down and Wi-Fi connected, the answer becomes wifi instead of the preferred
		// APN name seen in a6.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("cordova.callbackFromNative('a7'" + ok("\"wifi\""),
				call(activity, page, "NetworkTypeManager", "checkNetWifi", "a7", "[]"));
		// a Wi-Fi-only tablet has no mobile network at all
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("cordova.callbackFromNative('a7b'" + ok("\"wifi\""),
				call(activity, page, "NetworkTypeManager", "checkNetWifi", "a7b", "[]"));

		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
		assertEquals("cordova.callbackFromNative('a8'" + ok("3"),
				call(activity, page, "NetworkTypeManager", "getMobileType", "a8", "[]"));
	}

	@Test
	public void getPhoneNumberOnCtnetFetchesThroughTheCtwapProxyAndSwitchesBack() throws Exception {
		call(activity, page, "NetworkTypeManager", "insertNetItemValue", "p1", "[]");
		call(activity, page, "NetworkTypeManager", "insertWapItemValue", "p2", "[]");
		carriers.preferred = "1";

		// The request is sent through exec rather than call because its answer arrives later;
		// answer waits up to 20000 ms for callback p3.
		Page.webView(activity).getPluginManager().exec("NetworkTypeManager", "getPhoneNumber", "p3",
				"[\"http://203.0.113.10/jszt/phoneNumber\"]");
		assertEquals("cordova.callbackFromNative('p3'" + ok("\"18951234567\""), answer(page, "p3", 20000));
		assertEquals("1", carriers.preferred);
		// back on ctnet, later connections no longer go through the ctwap proxy
		assertNull(System.getProperty("http.proxyHost"));

		// -1 matches no APN row, so the expected answer is a failure with Cordova status 9 (ERROR)
		// and an empty message.
		carriers.preferred = "-1";
		assertEquals("cordova.callbackFromNative('p4',false,9,[\"\"],false);",
				call(activity, page, "NetworkTypeManager", "getPhoneNumber", "p4", "[\"http://203.0.113.10/jszt/phoneNumber\"]"));
	}
}
