/*
 * Starts ZTMobileActivity under Robolectric with different intents and database contents and
 * checks what it sets up. That covers the first page loaded, the splash image, an ongoing
 * notification, the resource map, the stored redirect page, the handlers and the static
 * references. Later tests check JpushPlugin actions and broadcasts forwarded to the page as
 * JavaScript. start() attaches a Page that records the scripts the activity runs, and call() runs
 * a plugin action under a new numbered callback id and waits for a script that quotes that id.
 * freshWebDb clears the shared WebSQL file before and after each test, because tests seed the
 * appset and welcomeimage tables in it.
 */
package com.ralviria.ZTMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.fenreren.tianyi.R;
import com.wbtech.ums.UmsAgent;
import com.zendetro.jszx.GlobalApplication;
import com.zendetro.pushmessage.android.PushMessageService;

import host.Calls;
import host.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZTMobileActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Page page;
	/**
	 * Makes callback ids unique within a test, for example JpushPlugin1 and then JpushPlugin2.
	 */
	private int calls;

	@Before
	@After
	public void freshWebDb() {
		UploadUserBehaviorServiceTest.WEB_DB.getParentFile().mkdirs();
		SQLiteDatabase.deleteDatabase(UploadUserBehaviorServiceTest.WEB_DB);
	}

	private ZTMobileActivity start(Intent intent) throws Exception {
		ZTMobileActivity activity = Robolectric.buildActivity(ZTMobileActivity.class, intent).setup().get();
		page = Page.attach(activity, null);
		return activity;
	}

	private String call(ZTMobileActivity activity, String feature, String action, JSONArray args) throws Exception {
		String id = feature + (++calls);
		Page.webView(activity).getPluginManager().exec(feature, action, id, args.toString());
		// The id is matched with its quotes so that JpushPlugin1 cannot match a script meant for
		// JpushPlugin10.
		return waitFor("'" + id + "'");
	}

	private String waitFor(String text) throws Exception {
		// Returns the first recorded script line containing text, or null if none appears within
		// five seconds.
		String line = Calls.script(page, text, 5000);
		if (line == null) {
			throw new AssertionError("no " + text + " in " + page.scripts());
		}
		return line;
	}

	/** The full-screen image of the splash that DroidGap shows. */
	private static ImageView splash(DroidGap host) throws Exception {
		// Reads DroidGap's private splashDialog by reflection.
		Field splash = DroidGap.class.getDeclaredField("splashDialog");
		splash.setAccessible(true);
		ViewGroup content = (ViewGroup) ((Dialog) splash.get(host)).findViewById(android.R.id.content);
		// Walks from the content frame to its first child and then to that child's first child,
		// which must be the ImageView; a different dialog layout would make the casts fail.
		return (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void startsOnTheBundledPageWithTheSplashAndItsNotificationResourcesAndHandlers() throws Exception {
		// uri is the page to return to, sent together with the sender and count extras.
		Intent launch = new Intent().putExtra("uri", "www/pages/zt/msg.html").putExtra("sender", "10000").putExtra("cnt", 3);
		ZTMobileActivity activity = start(launch);

		// Without a copyassets setting the activity loads the bundled asset page; the next line
		// confirms that asset exists.
		assertEquals("file:///android_asset/www/pages/zt/tyshLoad.html", shadowOf((WebView) activity.getAppView()).getLastLoadedUrl());
		activity.getAssets().open("www/pages/zt/tyshLoad.html").close();
		assertEquals(R.drawable.welcome, shadowOf(splash(activity).getDrawable()).getCreatedFromResId());
		Notification running = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.app_name);
		assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(Integer.valueOf(R.layout.webpage), ((GlobalApplication) activity.getApplication()).resourceMap.get("webpage"));
		// The launch intent's uri extra is saved as redirectPage in the preferences named by
		// LOGTAG.
		assertEquals("www/pages/zt/msg.html", activity.getSharedPreferences(PushMessageService.LOGTAG, 0).getString("redirectPage", null));
		assertNotNull(activity.getDownloadHandler());
		assertNotNull(activity.getContactHandler());
		assertNotNull(ZTMobileActivity.mTencent);
		assertTrue(activity == ZTMobileActivity.getMainActivity());

		WebView web = (WebView) activity.getAppView();
		// The URL's part after '#' is the page that must be reported to UmsAgent.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/www/index.html#http://m.example/p.html");
		assertTrue(UmsAgent.getInstance().pages.contains("http://m.example/p.html"));
		// The back key is consumed and forwarded to the page as a backbutton document event.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:cordova.fireDocumentEvent('backbutton');", shadowOf((WebView) activity.getAppView()).getLastLoadedUrl());
	}

	@Test
	public void startsOnTheCopiedPageWithTheCurrentWelcomeImage() throws Exception {
		// A 33 by 22 PNG lets the test tell this image apart from the bundled splash by its width.
		File welcome = tmp.newFile("welcome.png");
		try (FileOutputStream out = new FileOutputStream(welcome)) {
			Bitmap.createBitmap(33, 22, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		SQLiteDatabase db = UploadUserBehaviorServiceTest.webDb();
		db.execSQL("create table appset(setkey,setflag)");
		db.execSQL("create table welcomeimage(activityId,welUrl,welPath,welName,startDate,endDate)");
		// With copyassets set, the activity is expected to load the copied page under the app's
		// data directory instead of the asset.
		db.execSQL("insert into appset values('copyassets','1.0')");
		// Row a1's date range covers the present and points at the temporary PNG. Row a0's range
		// has ended and points at a file that does not exist, so only a1 can be chosen.
		db.execSQL("insert into welcomeimage values('a1','http://x.example/w.png',?,'w.png','2000-01-01','2999-12-31')",
				new Object[] { welcome.getPath() });
		db.execSQL("insert into welcomeimage values('a0','http://x.example/old.png','/no/such.png','old.png','2000-01-01','2000-01-02')");
		db.close();

		ZTMobileActivity activity = start(new Intent());

		assertEquals("file:///data/data/com.fenreren.tianyi/www/pages/zt/tyshLoad.html",
				shadowOf((WebView) activity.getAppView()).getLastLoadedUrl());
		// A width of 33 shows that the splash came from a1's file.
		assertEquals(33, ((BitmapDrawable) splash(activity).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void jpushActionsAnswerAndItsReceiverHandsBroadcastsToThePage() throws Exception {
		ZTMobileActivity activity = start(new Intent());
		assertTrue(call(activity, "JpushPlugin", "init", new JSONArray()).contains("Jpush 初始化完成"));
		// Tags ['a','b','a'] collapse to the set {a, b} in insertion order.
		assertTrue(call(activity, "JpushPlugin", "setAliasAndTags", new JSONArray("['13300000000',['a','b','a']]")).contains("Jpush 別名与标签已设置"));
		assertEquals("13300000000", JPushInterface.alias);
		assertEquals(new LinkedHashSet<String>(Arrays.asList("a", "b")), JPushInterface.tags);
		assertTrue(call(activity, "JpushPlugin", "setNotificationLayOut", new JSONArray("['customize']")).contains("自定义"));
		// The customize layout is registered as builder number 2 with the app's custom
		// notification layout.
		assertEquals(R.layout.customer_notitfication_layout, ((CustomPushNotificationBuilder) JPushInterface.builders.get(2)).layout);
		// Arguments are the days list, the start hour and the end hour, so the end hour here is
		// 21.
		assertTrue(call(activity, "JpushPlugin", "setPushTime", new JSONArray("[[1,3],9,21]")).contains("Jpush 推送时间已经设置"));
		assertEquals(21, JPushInterface.pushEndHour);
		assertTrue(call(activity, "JpushPlugin", "stopPush", new JSONArray()).contains("Jpush 已停止"));
		assertTrue(JPushInterface.stopped);
		// With only one argument the action fails, giving success false, status 9 and the error
		// message.
		assertTrue(call(activity, "JpushPlugin", "setPushTime", new JSONArray("[9]")).contains(",false,9,[\"Jpush 出现异常\"]"));

		// Each broadcast is forwarded to the page as a jpushReceiverCallback call; the message's
		// apostrophe must come through escaped.
		activity.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).addCategory("com.fenreren.tianyi")
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "r-1"));
		activity.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.fenreren.tianyi")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "it's here"));
		activity.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.fenreren.tianyi")
				.putExtra(JPushInterface.EXTRA_ALERT, "话费").putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"9\"}"));
		waitFor("jpushReceiverCallback('接收Registration Id : r-1');");
		waitFor("jpushReceiverCallback('it\\'s here');");
		waitFor("jpushReceiverCallback('话费','{\"id\":\"9\"}');");
	}

	@Test
	public void installsAndRemovalsReachThePage() throws Exception {
		ZTMobileActivity activity = start(new Intent());
		// Robolectric's manifest receivers lose their data scheme filter: deliver as the system does.
		for (Intent change : new Intent[] { new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")),
				new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.old")) }) {
			// Each matching receiver is called directly with the package URI.
			for (BroadcastReceiver receiver : shadowOf(activity.getApplication()).getReceiversForIntent(change)) {
				receiver.onReceive(activity.getApplication(), change);
			}
		}
		// The package name is taken from the data URI.
		waitFor("handleInstallApp(\"com.example.game\")");
		waitFor("handleUnInstallApp(\"com.example.old\")");
	}
}
