/*
 * Sends broadcasts to the app's manifest receivers under Robolectric and checks their effects.
 * Payloads from two push actions are written into a pushTargetPage table and the app is opened, a
 * client id reaches UmsAgent, and on boot PushMessageService starts or not depending on an appset
 * row. freshWebDb runs before and after each test and deletes the WebSQL database file shared with
 * UploadUserBehaviorServiceTest, so tables created by one test never reach the next.
 */
package com.ralviria.ZTMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.android.api.JPushInterface;

import com.wbtech.ums.UmsAgent;
import com.zendetro.pushmessage.android.PushMessageService;

import cordova.plugins.io.sqlc.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	/**
	 * The receiver tells payload messages and client-id messages on this action apart by the int
	 * extra "action" (10001 or 10002).
	 */
	private static final String GETUI = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";
	private Application app;

	@Before
	@After
	public void freshWebDb() {
		// The parent directory is created first so the database file can be deleted or created
		// inside it later.
		app = RuntimeEnvironment.getApplication();
		UploadUserBehaviorServiceTest.WEB_DB.getParentFile().mkdirs();
		SQLiteDatabase.deleteDatabase(UploadUserBehaviorServiceTest.WEB_DB);
	}

	/** The rows of pushTargetPage in db, which closes. */
	private static String targetPages(SQLiteDatabase db) {
		// Each row is formatted as "msgid pageUrl;", for example "m7 www/pages/zt/offer.html;".
		// The cursor and the database are both closed here, so a caller must not use db
		// afterwards.
		Cursor rows = db.rawQuery("select msgid, pageUrl from pushTargetPage", null);
		StringBuilder pages = new StringBuilder();
		while (rows.moveToNext()) {
			pages.append(rows.getString(0)).append(' ').append(rows.getString(1)).append(';');
		}
		rows.close();
		db.close();
		return pages.toString();
	}

	private String nextStarted() {
		Intent started = shadowOf(app).getNextStartedActivity();
		// Class name of the next started activity, or null if none is left.
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void aGetuiPushStoresItsTargetPageAndOpensTheAppAndItsClientIdReachesUms() throws Exception {
		SQLiteDatabase db = UploadUserBehaviorServiceTest.webDb();
		// The table exists before the broadcast, so the receiver only inserts into it.
		db.execSQL("create table pushTargetPage(msgid,pageUrl,pushTime)");
		db.close();
		// The payload is UTF-8 JSON bytes carrying the message id and target page; the next
		// broadcast carries only the client id.
		app.sendBroadcast(new Intent(GETUI).putExtra("action", 10001)
				.putExtra("payload", "{\"id\":\"m7\",\"url\":\"www/pages/zt/offer.html\"}".getBytes("UTF-8")));
		app.sendBroadcast(new Intent(GETUI).putExtra("action", 10002).putExtra("clientid", "cid-42"));
		// Idling the main looper runs the receivers' work before the assertions.
		ShadowLooper.idleMainLooper();

		assertEquals("m7 www/pages/zt/offer.html;", targetPages(UploadUserBehaviorServiceTest.webDb()));
		assertEquals("cordova.main.CrossPlatformActivity", nextStarted());
		assertEquals("cid-42", UmsAgent.getInstance().clientId);
	}

	@Test
	public void anOpenedJPushNotificationStoresItsTargetPageAndOpensTheApp() throws Exception {
		// The category is the app's package, which the JPush receiver's filter matches.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.fenreren.tianyi")
				.putExtra(JPushInterface.EXTRA_ALERT, "流量包").putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"n3\",\"url\":\"www/pages/zt/flow.html\"}"));
		ShadowLooper.idleMainLooper();

		// This receiver writes into the DBHelper database, not into WEB_DB.
		assertEquals("n3 www/pages/zt/flow.html;", targetPages(new DBHelper(app).getWritableDatabase()));
		boolean launched = false;
		// Other activities may also start, so every queued start is drained and the flag is set if
		// any of them is a MAIN/LAUNCHER start.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			launched |= Intent.ACTION_MAIN.equals(started.getAction()) && started.hasCategory(Intent.CATEGORY_LAUNCHER);
		}
		assertEquals(true, launched);

		// A table of another shape takes no row, and the app still opens.
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		db.execSQL("drop table pushTargetPage");
		db.execSQL("create table pushTargetPage(msgid,pageUrl,pushTime,readFlag)");
		db.close();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.fenreren.tianyi")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"n4\",\"url\":\"www/pages/zt/flow.html\"}"));
		ShadowLooper.idleMainLooper();
		// Only the app's launch is checked here; after the table change the push still opens the
		// app with ACTION_MAIN.
		assertEquals(Intent.ACTION_MAIN, shadowOf(app).getNextStartedActivity().getAction());
	}

	/** The start of PushMessageService among the services started (others start at boot too). */
	private Intent pushStarted() {
		// Keeps the last PushMessageService start among all queued service starts and drains the
		// rest.
		Intent push = null;
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			push = PushMessageService.class.getName().equals(started.getComponent().getClassName()) ? started : push;
		}
		return push;
	}

	@Test
	public void bootStartsPushWhenAppsetAllowsItAndAClientIdIsStored() throws Exception {
		SQLiteDatabase db = UploadUserBehaviorServiceTest.webDb();
		db.execSQL("create table appset(setkey,setflag)");
		db.execSQL("insert into appset values('pushmsg','1')");
		db.close();
		// The client id is stored under CLIENT_ID in the preferences file named by LOGTAG.
		app.getSharedPreferences(PushMessageService.LOGTAG, 0).edit().putString("CLIENT_ID", "c-9").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// With setflag '1' for pushmsg, boot does not start the push service.
		assertNull(pushStarted());

		db = UploadUserBehaviorServiceTest.webDb();
		db.execSQL("update appset set setflag='0' where setkey='pushmsg'");
		db.close();
		// After setflag is changed to '0', the same boot broadcast is expected to start it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent start = pushStarted();
		assertEquals(PushMessageService.ACTION_START, start.getAction());
		// The service start carries ACTION_START and the stored client id.
		assertEquals("c-9", start.getStringExtra("CLIENT_ID"));
	}
}
