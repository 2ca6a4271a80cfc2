/*
 * Runs the notification plugin end to end on Robolectric. Each exec sends a page call with a fresh
 * callback id. serviceRuns takes the service start the plugin requested and delivers it to one
 * NotificationService, which is built on the first start and reused after that. The test starts
 * the client, then sends a text, a voice file and a picture, waiting each time for the page's
 * handlerMessage script. Along the way it checks the stored database row, the status-bar
 * notification and its tap intent, and the copied files. It then stops the service and checks the
 * errors for missing arguments.
 */
package com.zendetro.mobile.message.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import host.Calls;
import host.Page;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.androidpn.client.NotificationService;
import org.apache.cordova.DroidGap;
import org.apache.cordova.StandAlone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The older notification client: its plugin starts the service that raw/local names and sends
 * through it; what comes back is handled by NotificationReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationClientTest {
	/**
	 * The plugin name passed to the plugin manager on every exec.
	 */
	private static final String FEATURE = "com.zendetro.mobile.message.client.PushMessagePlugin";
	/**
	 * The page's database file, from which the test reads stored messages; its directory is
	 * created before each test.
	 */
	private static final String DB = "/data/data/com.fenreren.tianyi/app_database/file__0/0000000000000001.db";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Eight random characters used as message id and file name, so rows and files left by other
	 * runs never match.
	 */
	private final String tag = UUID.randomUUID().toString().substring(0, 8);
	private DroidGap activity;
	private Page page;
	private ServiceController<NotificationService> service;
	/**
	 * Counts exec calls; it gives the callback ids "Msg1", "Msg2" and so on, and the start id
	 * passed to the service.
	 */
	private int calls;

	@Before
	public void start() throws Exception {
		// The paths the code names on the device: the page's database and the SD card.
		new File(DB).getParentFile().mkdirs();
		new File("/sdcard/tianyi").mkdirs();
		activity = Robolectric.buildActivity(StandAlone.class).setup().get();
		page = Page.attach(activity, null);
	}

	private String exec(String action, String args) throws Exception {
		String callbackId = "Msg" + (++calls);
		Page.webView(activity).getPluginManager().exec(FEATURE, action, callbackId, args);
		return callbackId;
	}

	/** The service gets the command the plugin started it with. */
	private void serviceRuns() throws Exception {
		// Robolectric only records a started service and does not run it, so this waits for the
		// plugin's request and takes it off the queue.
		Intent command = await(() -> shadowOf(app).getNextStartedService());
		if (service == null) {
			// Built and created once, so later commands reach the same running instance.
			service = Robolectric.buildService(NotificationService.class, command).create();
		}
		// The start id is the call count, so each command gets a different id.
		service.withIntent(command).startCommand(0, calls);
	}

	private <T> T await(Callable<T> condition) throws Exception {
		// On a 10-second timeout the failure message lists the page's scripts, showing what did
		// arrive.
		T value = Calls.await(condition, 10000);
		if (value == null) {
			fail("timed out; page: " + page.scripts());
		}
		return value;
	}

	private void awaitScript(String script) throws Exception {
		await(() -> page.scripts().contains(script));
	}

	@Test
	public void textVoiceAndPictureComeBackToHandlerPageAndStatusBar() throws Exception {
		exec("start", "[\"tianyi001\"]");
		serviceRuns();

		// The message is JSON holding the random id, type "0" and the content; quote() escapes it
		// to sit as one string in the argument array.
		String text = "{\"id\":\"" + tag + "\",\"type\":\"0\",\"content\":\"hello\"}";
		exec("send", "[\"alice\",\"tianyi001\"," + org.json.JSONObject.quote(text) + ",\"chat/1\",1,\"tianyi001\"]");
		serviceRuns();
		// The page gets the sender-based title, the target, an empty file name, the raw message
		// and the uri.
		awaitScript("handlerMessage('来自于alice的消息','tianyi001','','" + text + "','chat/1');");
		// Columns are read in order, so the row joins to "0|title|alice|hello|chat/1|1".
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READONLY);
				Cursor row = db.rawQuery("select type,title,username,content,uri,flag from pushmessage where id=?",
						new String[] { tag })) {
			assertTrue(row.moveToFirst());
			assertEquals("0|来自于alice的消息|alice|hello|chat/1|1", row.getString(0) + "|" + row.getString(1) + "|"
					+ row.getString(2) + "|" + row.getString(3) + "|" + row.getString(4) + "|" + row.getString(5));
		}
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		// Tapping the notification must open the host activity with the message's uri, "chat/1".
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(activity.getClass().getName() + " chat/1", tap.getComponent().getClassName() + " " + tap.getStringExtra("uri"));

		byte[] voice = ("voice " + tag).getBytes("UTF-8");
		// The voice file sits at the SD card root by name; a copy with the same bytes must appear
		// under /sdcard/tianyi.
		Files.write(new File("/sdcard/" + tag + ".amr").toPath(), voice);
		exec("sendRecord", "[\"alice\",\"tianyi001\",\"chat/1\",\"" + tag + ".amr\",1,\"tianyi001\"]");
		serviceRuns();
		awaitScript("handlerMessage('来自于alice的消息','tianyi001','" + tag + ".amr','语音消息','chat/1');");
		assertArrayEquals(voice, Files.readAllBytes(new File("/sdcard/tianyi/" + tag + ".amr").toPath()));

		File picture = new File(app.getCacheDir(), "picture.png");
		Files.copy(new File("src/main/res/drawable/icon.png").toPath(), picture.toPath());
		// The picture must end up under /sdcard/tianyi/snd by the given name, and the received
		// copy under /sdcard/tianyi must have the same bytes.
		exec("sendPic", "[\"alice\",\"tianyi001\",\"chat/1\",\"" + tag + ".jpg\",\"" + picture + "\",1,24,24,80,\"tianyi001\"]");
		serviceRuns();
		awaitScript("handlerMessage('来自于alice的消息','tianyi001','" + tag + ".jpg','图片消息','chat/1');");
		assertArrayEquals(Files.readAllBytes(new File("/sdcard/tianyi/snd/" + tag + ".jpg").toPath()),
				Files.readAllBytes(new File("/sdcard/tianyi/" + tag + ".jpg").toPath()));
		// Each notification opens its own message: the text's still opens the text.
		assertEquals(text, shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("message"));

		// stop must answer success on its own callback id and stop the service.
		String stop = exec("stop", "[]");
		awaitScript("cordova.callbackFromNative('" + stop + "',true,1");
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Missing arguments answer an error, not a result like a sent message's.
		for (String action : new String[] { "start", "sendRecord", "sendPic" }) {
			// Status 8 is Cordova's JSON_EXCEPTION, carrying the input-error message.
			awaitScript("cordova.callbackFromNative('" + exec(action, "[]") + "',false,8,[\"输入参数错误\"],false);");
		}
	}
}
