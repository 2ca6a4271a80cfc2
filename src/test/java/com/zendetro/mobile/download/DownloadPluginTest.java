/*
 * Exercises DownloadPlugin against a local AppServer whose download endpoint takes the query
 * parameters size, pace and delay, with size setting the file's length. Each test builds a
 * CrossPlatformActivity with a Page that records scripts. call() runs an action under a numbered
 * callback id and waits up to ten seconds for its answer, while progress, finish and errors reach
 * the page later as downloadHandler calls. Dao shows what the plugin stored for each URL, and
 * DownloadPlugin.threadMap shows which codes are still running.
 */
package com.zendetro.mobile.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Calls;
import host.Page;
import host.Phone;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadPluginTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CrossPlatformActivity activity;
	private Page page;
	private String base;
	private int calls;

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		// Starts the server on a free port and keeps its base URL for the download URLs.
		base = AppServer.start(0).base();
		Phone.storage();
		activity = Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		page = Page.attach(activity, null);
	}

	/** Calls the plugin as the page does and returns its answer once it has come. */
	private String call(String action, JSONArray args) throws Exception {
		String id = "DownloadPlugin" + (++calls);
		Page.webView(activity).getPluginManager().exec("DownloadPlugin", action, id, args.toString());
		return waitFor("'" + id + "'");
	}

	private String waitFor(String text) throws Exception {
		String line = Calls.script(page, text, 10000);
		if (line == null) {
			throw new AssertionError("no " + text + " in " + page.scripts());
		}
		return line;
	}

	private JSONArray download(String code, String query) {
		// The arguments are name, URL, code, title, a flag, the file name (code + ".apk"), the
		// target directory and an options object; index 1 is the URL and index 2 is the code.
		return new JSONArray().put("天翼").put(base + "/download/tianyi.apk?" + query).put(code).put("天翼客户端")
				.put(true).put(code + ".apk").put(tmp.getRoot().getPath()).put(new JSONObject());
	}

	@Test
	public void downloadSavesTheFileReportsProgressAndFinishAndOpensTheInstaller() throws Exception {
		// The immediate answer is only status OK; the download itself reports back later.
		assertTrue(call("download", download("c1", "size=100")).contains(",true,1,"));

		waitFor("finishDownload('c1','c1.apk');");
		String scripts = page.scripts();
		assertTrue(scripts, scripts.contains("startDownload('c1','天翼客户端');"));
		// Progress 100 must be reported before finishDownload.
		assertTrue(scripts, scripts.indexOf("downloading('c1',100);") < scripts.indexOf("finishDownload('c1'"));
		assertTrue(scripts, !scripts.contains("navigator.downloadHandler.error"));
		File file = new File(tmp.getRoot(), "c1.apk");
		assertEquals(100, file.length());
		Intent install = null;
		// Polls for up to five seconds, draining started activities and keeping the last
		// ACTION_VIEW start as the installer.
		for (long end = System.currentTimeMillis() + 5000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
				install = Intent.ACTION_VIEW.equals(started.getAction()) ? started : install;
			}
		}
		assertEquals(Uri.fromFile(file), install.getData());
		// The stored row for the URL remains after the download finishes.
		assertTrue(new Dao(activity).isHasInfors(base + "/download/tianyi.apk?size=100"));

		// A file the server doesn't have: the page hears of it and the code is free again.
		JSONArray missing = download("c4", "size=100").put(1, base + "/download/missing.apk");
		assertTrue(call("download", missing).contains(",true,1,"));
		waitFor("navigator.downloadHandler.error('c4','文件c4.apk下载失败，请稍后再试！');");
		// await returns non-null once c4 is no longer in threadMap.
		assertTrue(Calls.await(() -> !DownloadPlugin.threadMap.containsKey("c4"), 5000) != null);
		assertTrue(new Dao(activity).isHasInfors(base + "/download/missing.apk"));
	}

	@Test
	public void stopKeepsTheRowRestartResumesFromItACodeInUseIsRefusedAndCancelFreesIt() throws Exception {
		String url = base + "/download/tianyi.apk?size=990000&pace=100";
		call("download", download("c2", "size=990000&pace=100"));
		// The pattern matches progress from 50 to 99, so the stop happens past half.
		Calls.await(() -> page.scripts().matches("(?s).*downloading\\('c2',[5-9]\\d\\);.*"), 10000);
		assertTrue(call("stopDownload", new JSONArray().put("c2")).contains(",true,1,"));
		waitFor("stopDownload('c2');");
		// Stopping keeps exactly one stored row for the URL.
		assertEquals(1, new Dao(activity).getInfos(url).size());

		// The script length at the stop lets the later check look only at scripts written after
		// the restart.
		int stopped = page.scripts().length();
		assertTrue(call("restartDownload", new JSONArray().put("c2")).contains(",true,1,"));
		// Asking to download c2 again while the restarted download runs is refused with false and
		// status 9.
		assertTrue(call("download", download("c2", "size=990000&pace=100")).contains(",false,9,"));
		waitFor("finishDownload('c2','c2.apk');");
		// Resumed from its row: progress goes on from past half, not 100 at once, and the file is whole.
		assertTrue(page.scripts(), page.scripts().substring(stopped).matches("(?s).*downloading\\('c2',[5-9]\\d\\);.*"));
		// The saved file must match the whole file fetched fresh from the server, byte for byte.
		try (InputStream whole = new URL(base + "/download/tianyi.apk?size=990000").openStream()) {
			assertArrayEquals(whole.readAllBytes(), Files.readAllBytes(new File(tmp.getRoot(), "c2.apk").toPath()));
		}

		// The delay keeps this download running long enough for its notification to appear.
		call("download", download("c3", "size=5000&delay=1000"));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		for (long end = System.currentTimeMillis() + 5000; notifications.size() == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// A tap on the notification opens it; only its removal cancels the download.
		assertTrue(!shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent().hasExtra("delete"));
		assertTrue(call("cancelDownload", new JSONArray().put("c3")).contains(",true,1,"));
		waitFor("cancelDownload('c3');");
		// The URL's row remains after cancelling.
		assertTrue(new Dao(activity).isHasInfors(base + "/download/tianyi.apk?size=5000&delay=1000"));
		// Once cancelled, the code c3 can be used again for a new download.
		assertTrue(call("download", download("c3", "size=50")).contains(",true,1,"));
		waitFor("finishDownload('c3','c3.apk');");
	}

	@Test
	public void aLongDownloadSavesItsProgressEveryTenSeconds() throws Exception {
		String url = base + "/download/tianyi.apk?size=990000&pace=250";
		call("download", download("c5", "size=990000&pace=250"));
		Dao dao = new Dao(activity);
		// Waits up to twelve seconds for a stored complete size above zero. The next line confirms
		// the download has not finished, so the saved progress came from the running download.
		assertTrue(Calls.await(() -> dao.getInfos(url).stream().anyMatch(info -> info.getCompeleteSize() > 0), 12000) != null);
		assertTrue(!page.scripts().contains("finishDownload('c5'"));
		// Cancelling stops the long download so it does not go on after the test.
		call("cancelDownload", new JSONArray().put("c5"));
	}
}
