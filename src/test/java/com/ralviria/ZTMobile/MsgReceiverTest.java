package com.ralviria.ZTMobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wbtech.ums.UmsAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MsgReceiverTest {
	private static final String GETUI = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";

	@After
	public void dropWebDb() {
		SQLiteDatabase.deleteDatabase(UploadUserBehaviorServiceTest.WEB_DB);
	}

	@Test
	public void aPushStoresItsTargetPageAndOpensTheAppAndAClientIdReachesUms() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = UploadUserBehaviorServiceTest.webDb();
		db.execSQL("create table pushTargetPage(msgid,pageUrl,pushTime)");
		db.close();

		app.sendBroadcast(new Intent(GETUI).putExtra("action", 10001)
				.putExtra("payload", "{\"id\":\"m7\",\"url\":\"www/pages/zt/offer.html\"}".getBytes("UTF-8")));
		app.sendBroadcast(new Intent(GETUI).putExtra("action", 10002).putExtra("clientid", "cid-42"));
		ShadowLooper.idleMainLooper();

		db = UploadUserBehaviorServiceTest.webDb();
		Cursor row = db.rawQuery("select msgid, pageUrl from pushTargetPage", null);
		row.moveToFirst();
		assertEquals("m7 www/pages/zt/offer.html", row.getString(0) + " " + row.getString(1));
		row.close();
		db.close();
		assertEquals("cordova.main.CrossPlatformActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("cid-42", UmsAgent.getInstance().clientId);
	}
}
