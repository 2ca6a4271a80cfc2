/*
 * Seeds the page's WebSQL database with one baseInfo row and three userBehavior rows, then starts
 * UploadUserBehaviorService. It waits until the local AppServer has received a new statistics
 * payload and the behavior rows are gone, then checks the payload and the leave time written back.
 * WEB_DB and webDb() are package-visible because ReceiversTest and ZTMobileActivityTest seed the
 * same file.
 */
package com.ralviria.ZTMobile;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import host.Calls;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import server.ZTMobileEndpoints;

@RunWith(RobolectricTestRunner.class)
public class UploadUserBehaviorServiceTest {
	/** The page's WebSQL database, which the older classes open by its absolute path. */
	static final File WEB_DB = new File("/data/data/com.fenreren.tianyi/app_database/file__0/0000000000000001.db");

	static SQLiteDatabase webDb() {
		// The directories are created first because SQLite cannot create a database file in a
		// missing directory.
		WEB_DB.getParentFile().mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(WEB_DB.getPath(), null);
	}

	/**
	 * Opens and closes its own connection on each call, so the polling lambda can run it
	 * repeatedly without holding the database open.
	 */
	private static long rows(String count) {
		try (SQLiteDatabase db = webDb()) {
			return DatabaseUtils.longForQuery(db, count, null);
		}
	}

	@After
	public void dropWebDb() {
		SQLiteDatabase.deleteDatabase(WEB_DB);
	}

	@Test
	public void uploadsTheStoredBehaviourAndClearsIt() throws Exception {
		AppServer.start(0);
		SQLiteDatabase db = webDb();
		db.execSQL("create table baseInfo(userId, userPhoneNum, userLeaveTime)");
		db.execSQL("insert into baseInfo values('u1','18900000000',null)");
		db.execSQL("create table userBehavior(pageUrl, visitTime)");
		db.execSQL("insert into userBehavior values('www/pages/zt/a.html','2026-12-17 10:00:00')");
		db.execSQL("insert into userBehavior values('www/pages/zt/b.html','2026-12-17 10:01:00')");
		// The doubled quote is SQL escaping, so the stored URL holds one apostrophe; the upload
		// must keep it as plain text.
		db.execSQL("insert into userBehavior values('www/pages/zt/c.html?title=It''s new','2026-12-17 10:02:00')");
		db.close();
		// Takes the count before the service starts, so get(before) is this test's payload even
		// when earlier tests posted others.
		int before = ZTMobileEndpoints.statics().size();

		// create() followed by startCommand(flags 0, startId 1) starts the service the way the
		// system would.
		Robolectric.buildService(UploadUserBehaviorService.class).create().startCommand(0, 1);

		// The upload runs aside from the main thread, and clears the rows once the server has them.
		Calls.await(() -> ZTMobileEndpoints.statics().size() > before && rows("select count(*) from userBehavior") == 0, 10000);
		JSONObject statics = ZTMobileEndpoints.statics().get(before);
		assertEquals("u1", statics.getString("userId"));
		// Entries in pvInfoDetail keep the table's insertion order, so index 1 is b.html and index
		// 2 is the quoted URL.
		assertEquals("www/pages/zt/b.html", statics.getJSONArray("pvInfoDetail").getJSONObject(1).getString("pageUrl"));
		assertEquals("www/pages/zt/c.html?title=It's new", statics.getJSONArray("pvInfoDetail").getJSONObject(2).getString("pageUrl"));
		db = webDb();
		Cursor rows = db.rawQuery("select (select count(*) from userBehavior), (select userLeaveTime from baseInfo)", null);
		rows.moveToFirst();
		assertEquals(0, rows.getInt(0));
		// The leave time written back to baseInfo must be the same value that was uploaded.
		assertEquals(statics.getString("userLeaveTime"), rows.getString(1));
		rows.close();
		db.close();
	}
}
