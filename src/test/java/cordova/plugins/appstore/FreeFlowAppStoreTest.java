/*
 * Tests the FreeFlowAppStore plugin's download manager against AppServer's store endpoints,
 * covering queueing, progress, pause and resume, network changes, failures and install, through
 * the ffas scripts the page is sent. start() resets the static AppStoreHelper and LinkedHashMap
 * fields of FreeFlowAppStore and AppStoreHelper, and puts the phone on Wi-Fi. It then builds a
 * Bridge over a set-up CrossPlatformActivity and drains the activities that launch started, so
 * later checks see only the plugin's own. call() goes through the bridge and checks that the
 * callback's success flag agrees with the JSON state field, while until() polls the page scripts
 * as Services lets the phone's clock run.
 */
package cordova.plugins.appstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Bridge;
import host.Services;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.AppServer;
import server.AppStoreEndpoints;

@RunWith(RobolectricTestRunner.class)
public class FreeFlowAppStoreTest {
	private Application app;
	private Bridge bridge;
	private AppServer server;
	private final Services services = new Services();

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		server = AppServer.start(0);
		// The store's helper lives as long as the app's process: each test is a new process.
		for (Class<?> type : new Class<?>[] { FreeFlowAppStore.class, AppStoreHelper.class }) {
			// Every declared field of both classes is looked at: fields typed AppStoreHelper are
			// set to null and LinkedHashMap fields are emptied. The null target means these fields
			// are taken as static.
			for (Field field : type.getDeclaredFields()) {
				field.setAccessible(true);
				if (field.getType() == AppStoreHelper.class) {
					field.set(null, null);
				} else if (field.getType() == LinkedHashMap.class) {
					((Map<?, ?>) field.get(null)).clear();
				}
			}
		}
		// This field is a boolean, so the type loop does not reset it.
		AppStoreHelper.enteredAppManager = false;
		app = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_WIFI);
		bridge = new Bridge(Robolectric.buildActivity(CrossPlatformActivity.class).setup().get());
		// Each call pops one started activity, and the loop ends when none is left.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the app's start asked for
		}
	}

	/** The phone's network (-1: none), as the system broadcasts it. */
	private void network(int type) {
		// A negative type leaves no active network. Any other type gives a connected, available
		// network of that type with subtype 0.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// The change is broadcast, as the system would broadcast it, so receivers listening for it
		// hear it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Calls the store as the page does; answers its JSON. */
	private JSONObject call(String action, String args) throws Exception {
		// answer[0] is the callback's success flag and answer[1] is its message, a JSON string.
		Object[] answer = bridge.call("FreeFlowAppStore", action, args);
		JSONObject json = new JSONObject((String) answer[1]);
		assertEquals(answer[0], "true".equals(json.getString("state")));
		return json;
	}

	private String download(String appId, String pkg, int versionCode, int size) throws Exception {
		// The default URL asks the store endpoint for an apk of this package, version and size.
		// For example, the first test asks for com.example.notes, 12, 262144.
		return download(appId, pkg, versionCode, size, server.base() + "/ffas-service/freeFlowApp/downloadApp?appPackageName=" + pkg
				+ "&versionCode=" + versionCode + "&size=" + size);
	}

	private String download(String appId, String pkg, int versionCode, int size, String url) throws Exception {
		// The arguments, in order, are: appId, package, logo URL, version name ("1." plus the
		// code, so 12 gives 1.12), version code, "120", download URL, size as text, and a name
		// built from appId. The answer's state is returned.
		return call("downloadApp", new JSONArray().put(appId).put(pkg).put(server.base() + "/logo.png").put("1." + versionCode)
				.put(versionCode).put("120").put(url).put(String.valueOf(size)).put("应用" + appId).toString()).getString("state");
	}

	/** Waits, letting the phone's clock run, until the page has been sent script. */
	private void until(String script) throws Exception {
		services.until(() -> bridge.page.scripts().contains(script), 250);
	}

	private static void assertApk(String path, String pkg, int versionCode, int size) throws Exception {
		// The file must equal, byte for byte, what AppStoreEndpoints.apk builds for the same
		// package, version and size.
		assertArrayEquals(AppStoreEndpoints.apk(pkg, String.valueOf(versionCode), size), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void downloadShowsProgressAndEndsInstallable() throws Exception {
		call("notiAppManger", "[1]");
		assertEquals("true", download("1001", "com.example.notes", 12, 256 * 1024));
		// The states asserted in these tests are 4 downloaded, 5 installed, 3 paused, 2 waiting in
		// the queue, 0 removed and -1 failed.
		until("ffasUpdateAppState(\"1001\", 4, null, 0)");
		services.until(() -> shadowOf(app).peekNextStartedActivity() != null, 0);
		// A 256 KiB download is shown in whole megabytes, as 0M/0M.
		assertTrue(bridge.page.scripts().contains("ffasShowDLInfo(\"1001\", {completeSize :'0M/0M',dlSpeed :'"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertApk(install.getData().getPath(), "com.example.notes", 12, 256 * 1024);
		// Record 0 is waited for, and record 1 is then only checked.
		services.until(() -> AppStoreEndpoints.records().contains(Map.of("appid", "1001", "actiontype", "0")), 0);
		assertTrue(AppStoreEndpoints.records().contains(Map.of("appid", "1001", "actiontype", "1")));

		JSONArray downloaded = call("getDownloadedList", "[]").getJSONArray("result");
		assertEquals("1001", downloaded.getJSONObject(0).getString("appId"));
		assertEquals(4, downloaded.getJSONObject(0).getInt("state"));
		// Downloaded; a newer version on the server; not in the store's hands.
		assertEquals("[4,6,0]", call("syncAppInfo", "[\"com.example.notes|||12,com.example.notes|||13,com.example.other|||1\"]")
				.getJSONArray("result").toString());

		// The phone installs it.
		PackageInfo notes = new PackageInfo();
		// Installs a package plus a launcher activity, so that openApp has a main activity to
		// start.
		notes.packageName = "com.example.notes";
		notes.versionCode = 12;
		shadowOf(app.getPackageManager()).installPackage(notes);
		ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// As Android does for a manifest receiver (Robolectric drops the filter's data scheme).
		new AppStoreReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		until("ffasUpdateAppState(\"1001\", 5, null, 0)");
		assertEquals("[5]", call("syncAppInfo", "[\"com.example.notes|||12\"]").getJSONArray("result").toString());
		// getAllUserApp lists installed apps as package|||versionCode, each entry followed by a
		// comma.
		assertTrue(call("getAllUserApp", "[]").getString("result").contains("com.example.notes|||12,"));
		call("openApp", "[\"com.example.notes\"]");
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

		call("installApp", "[\"1001\"]");
		assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
		// The three failures below come from a missing file, a cleared download record and an
		// empty appId, and each gives its own message.
		new File(install.getData().getPath()).delete();
		assertEquals("下载文件已丢失", call("installApp", "[\"1001\"]").getString("msg"));
		call("clearDownloaded", "[]");
		assertEquals(0, call("getDownloadedList", "[]").getJSONArray("result").length());
		assertEquals("下载信息有误", call("installApp", "[\"1001\"]").getString("msg"));
		assertEquals("未找到该应用信息", call("installApp", "[\"\"]").getString("msg"));
	}

	@Test
	public void downloadsPauseContinueQueueAndWaitForTheNetwork() throws Exception {
		call("notiAppManger", "[1]");
		download("2001", "com.example.maps", 3, 1024 * 1024);
		download("2002", "com.example.music", 7, 64 * 1024);
		until("ffasShowDLInfo(\"2001\"");
		// The second queued download reports state 2 while the first one runs.
		assertEquals(2, call("getDownloadQueue", "[]").getJSONArray("result").getJSONObject(1).getInt("state"));
		assertEquals("[1]", call("getAppUnDownloadedList", "[]").getJSONArray("result").toString());

		// Paused, the next one downloads; continued, it downloads from where it stopped.
		call("pauseDownloadApp", "[\"2001\"]");
		until("ffasUpdateAppState(\"2001\", 3, null, 0)");
		// 2002 finishes while 2001 is paused, leaving 2001 alone in the queue.
		services.until(() -> call("getDownloadQueue", "[]").getJSONArray("result").length() == 1, 250);
		JSONArray queue = call("getDownloadQueue", "[]").getJSONArray("result");
		assertEquals("2001", queue.getJSONObject(0).getString("appId"));
		assertEquals("已暂停", queue.getJSONObject(0).getString("completeSize"));
		call("continueDownloadApp", "[\"2001\"]");
		until("ffasUpdateAppState(\"2001\", 4, null, 0)");
		JSONArray downloaded = call("getDownloadedList", "[]").getJSONArray("result");
		// The order of the downloaded list is not relied on, so 2001's index is looked up.
		int maps = "2001".equals(downloaded.getJSONObject(0).getString("appId")) ? 0 : 1;
		// The resumed file still equals the whole apk, so the part fetched after the pause was
		// joined where the first part stopped.
		assertApk(downloaded.getJSONObject(maps).getString("localPath"), "com.example.maps", 3, 1024 * 1024);

		// The network goes while a download runs: it waits, and goes on once asked to.
		download("2003", "com.example.news", 1, 1024 * 1024);
		until("ffasShowDLInfo(\"2003\"");
		// Losing the network shows the noNetwork tip and its return on Wi-Fi shows netNoneToWifi.
		// Meanwhile the download waits in the undownloaded list until downloadContinue is called.
		network(-1);
		until("ffasShowTip('noNetwork')");
		network(ConnectivityManager.TYPE_WIFI);
		until("ffasShowTip('netNoneToWifi')");
		assertEquals("2003", call("getAppUnDownloadedList", "[\"1\"]").getJSONArray("result").getJSONObject(0).getString("appId"));
		call("downloadContinue", "[]");
		until("ffasUpdateAppState(\"2003\", 4, null, 0)");

		call("deleteDownload", "[\"2003\"]");
		// Deleting sends state 0 and leaves the two earlier downloads in the list.
		until("ffasUpdateAppState(\"2003\", 0, null, 0)");
		assertEquals(2, call("getDownloadedList", "[]").getJSONArray("result").length());

		// On mobile data, paused and at once continued while a slow read is under way: the rest
		// comes once, so the data used for it is less than the whole file.
		network(ConnectivityManager.TYPE_MOBILE);
		// size=163840 is 160 KiB, and the pace parameter makes the endpoint send slowly.
		download("2004", "com.example.books", 2, 160 * 1024, server.base() + "/download/tianyi.apk?size=163840&pace=400");
		until("ffasShowDLInfo(\"2004\"");
		call("pauseDownloadApp", "[\"2004\"]");
		call("continueDownloadApp", "[\"2004\"]");
		until("ffasUpdateAppState(\"2004\", 4, null, ");
		String done = bridge.page.scripts().substring(bridge.page.scripts().indexOf("ffasUpdateAppState(\"2004\", 4, null, "));
		// The last argument of the state 4 script is read as a number, taken between "null, " and
		// the first ')'. For example, ", null, 98304)" gives 98304, and the value must be under
		// 163840.
		assertTrue(done, Integer.parseInt(done.substring(done.indexOf("null, ") + 6, done.indexOf(')'))) < 160 * 1024);
	}

	@Test
	public void aFailedDownloadGivesWayToTheNext() throws Exception {
		// A server that gives no length: the download cannot be known complete, so it fails.
		HttpServer noLength = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		noLength.createContext("/", exchange -> {
			// A length of 0 makes HttpServer send a chunked body with no Content-Length.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[64 * 1024]);
			}
		});
		noLength.start();
		download("3001", "com.example.notes", 12, 64 * 1024, "http://127.0.0.1:" + noLength.getAddress().getPort() + "/notes.apk");
		// With no known length, the download ends in state -1 and no install screen starts.
		until("ffasUpdateAppState(\"3001\", -1, ");
		noLength.stop(0);
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// A server that can't be reached: the download is paused, and the next one downloads.
		int port;
		// The port is bound and released at once, so nothing listens on it and the connection is
		// refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		download("3002", "com.example.maps", 3, 64 * 1024, "http://127.0.0.1:" + port + "/maps.apk");
		// An unreachable server pauses the download (state 3) rather than failing it.
		until("ffasUpdateAppState(\"3002\", 3, null, 0)");
		download("3003", "com.example.music", 7, 64 * 1024);
		until("ffasUpdateAppState(\"3003\", 4, null, 0)");
		// 3002 stays at the head of the queue after 3003 completes.
		assertEquals("3002", call("getDownloadQueue", "[]").getJSONArray("result").getJSONObject(0).getString("appId"));
	}
}
