/*
 * Robolectric tests of the WifiManager plugin, driven through the Cordova bridge as the page
 * drives it. Before each test the app server and the activity start, a Page is attached to collect
 * what the app sends to the page, and the shadow Wi-Fi reports a loopback address and SELF_MAC.
 * call sends one action and waits for its callback script; check runs the check action and indexes
 * the devices it finds by MAC.
 */
package cordova.plugins.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import com.fenreren.tianyi.Servers;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Page;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WifiManagerTest {
	/**
	 * The phone's own MAC, set on the shadow Wi-Fi info; check's results must hold an entry under
	 * exactly this key.
	 */
	private static final String SELF_MAC = "3C:5A:B4:01:02:03";

	private CrossPlatformActivity activity;
	private Page page;
	/**
	 * Counter that gives each call a distinct callback id (WifiManager1, WifiManager2, ...), so an
	 * earlier answer still in the page's scripts is never taken for the current call's.
	 */
	private int calls;

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		AppServer.start(0);
		activity = Robolectric.buildActivity(CrossPlatformActivity.class).setup().get();
		// With a null echo, answers are only collected for scripts() and not printed.
		page = Page.attach(activity, null);
		// The phone is on a Wi-Fi whose subnet is this machine's loopback range.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setMacAddress(SELF_MAC);
		// The application context's shadow WifiManager then reports this info as its connection
		// info.
		shadowOf((android.net.wifi.WifiManager) activity.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Calls the plugin as the page does; answers [success, message]. */
	private Object[] call(String action, String args) throws Exception {
		String callbackId = "WifiManager" + (++calls);
		Page.webView(activity).getPluginManager().exec("WifiManager", action, callbackId, args);
		String marker = "cordova.callbackFromNative('" + callbackId + "',";
		// Polls for at most 120 s, idling the main looper so work posted there runs, and sleeping
		// 50 ms between rounds so other threads can progress.
		long end = System.currentTimeMillis() + 120000;
		while (!page.scripts().contains(marker) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// The text after the marker starts with the success flag, e.g. true,1,["success"],false
		// gives {true, "success"}: a leading true is success, and the first element of the first
		// JSON array is the message.
		String script = page.scripts().substring(page.scripts().indexOf(marker) + marker.length());
		boolean success = script.startsWith("true");
		String message = ((JSONArray) new JSONTokener(script.substring(script.indexOf('['))).nextValue()).getString(0);
		return new Object[] { success, message };
	}

	private Map<String, JSONObject> check() throws Exception {
		Object[] answer = call("check", "[\"5\",\"10\"]");
		assertEquals(true, answer[0]);
		JSONObject json = new JSONObject((String) answer[1]);
		JSONArray items = json.getJSONArray("items");
		assertEquals(items.length(), json.getInt("size"));
		assertEquals(10, json.getJSONArray("randomList").length());
		// Items are keyed by their mac field; an item with a MAC already seen replaces the earlier
		// one in the map.
		Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
		for (int i = 0; i < items.length(); i++) {
			devices.put(items.getJSONObject(i).getString("mac"), items.getJSONObject(i));
		}
		return devices;
	}

	@Test
	public void wifiAnswersByTheActiveNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The action answers "success" while the active network is Wi-Fi, "1" with no active
		// network and "2" on a mobile network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("success", call("wifi", "[]")[1]);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("1", call("wifi", "[]")[1]);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("2", call("wifi", "[]")[1]);
	}

	@Test
	public void checkAnswersWhenTheVendorLookupStalls() throws Exception {
		// The lookup's server takes the request and sends nothing back.
		ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// Servers is pointed at a loopback socket whose connections are queued but never accepted
		// or answered, so check must answer, with the phone's own entry, while that request hangs.
		System.setProperty(Servers.PROPERTY, "http://127.0.0.1:" + stalled.getLocalPort());
		try {
			assertTrue(check().containsKey(SELF_MAC));
		} finally {
			// The finally block closes the socket and starts the app server again even when the
			// assertion fails.
			stalled.close();
			AppServer.start(0);
		}
	}

	@Test
	public void checkFindsThePhoneAndTheArpTableAndKeepsARename() throws Exception {
		Map<String, JSONObject> devices = check();

		JSONObject self = devices.get(SELF_MAC);
		assertTrue(self.getString("company").endsWith("(本机)"));
		assertTrue(self.getString("logoUrl").endsWith("/logo/Google.png"));
		// The first check gives the phone firstFind "1"; after the rename, the next check gives
		// "0".
		assertEquals("1", self.getString("firstFind"));
		// Reads the host's ARP table: the header line is skipped, and the fourth column,
		// uppercased, must be a found device's MAC unless it is all zeros.
		BufferedReader arp = new BufferedReader(new FileReader("/proc/net/arp"));
		arp.readLine();
		for (String line; (line = arp.readLine()) != null;) {
			String mac = line.trim().split("\\s+")[3].toUpperCase();
			assertTrue(mac, mac.equals("00:00:00:00:00:00") || devices.containsKey(mac));
		}
		arp.close();

		// Renaming SELF_MAC succeeds, while a MAC that check never reported answers "error".
		assertEquals("success", call("rename", "[\"" + SELF_MAC + "\",\"客厅\"]")[1]);
		assertEquals("error", call("rename", "[\"11:22:33:44:55:66\",\"门口\"]")[1]);
		self = check().get(SELF_MAC);
		assertEquals("客厅", self.getString("reName"));
		assertEquals("0", self.getString("firstFind"));
	}
}
