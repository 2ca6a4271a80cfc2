/*
 * After boot completes, reads the pushmsg flag from the appset table. When the flag is 0 or
 * absent, it starts PushMessageService with the client id saved in that service's shared
 * preferences. The database and cursor fields hold their handles only during one onReceive, and
 * finally closes them and sets them back to null.
 */
package com.ralviria.ZTMobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zendetro.pushmessage.android.PushMessageService;

public class RemoteServiceBootReceiver extends BroadcastReceiver {
	private static final String TAG = RemoteServiceBootReceiver.class
			.getCanonicalName();
	private SQLiteDatabase myDb;
	private String dbName;
	private Cursor myCursor;
	static final String ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.d(TAG, "Boot completed");

		if (intent.getAction().equals(ACTION)) {

			dbName = "/data/data/com.fenreren.tianyi/app_database/file__0/0000000000000001.db";
			try {

				if (myDb == null) {
					myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
				}
				String sql = "select setflag from appset where setkey=?";
				myCursor = myDb.rawQuery(sql, new String[] { "pushmsg" });
				int flag = 0;
				// A missing pushmsg row leaves flag at 0, so the service starts by default. Any
				// non-zero setflag keeps it stopped.
				if (myCursor.moveToFirst()) {
					flag = myCursor.getInt(0);
				}
				Log.d(TAG, "flag = " + flag);
				if (flag == 0) {
					SharedPreferences sp = ctx
							.getApplicationContext()
							.getSharedPreferences(
									PushMessageService.LOGTAG,
									Context.MODE_PRIVATE);
					String clientId = sp.getString(
							"CLIENT_ID", null);
					if (clientId != null) {
						PushMessageService.actionStart(ctx, clientId);
						Log.d(TAG, "启动消息服务");
					}
				}

			} catch (Exception ex) {
				// Any failure, such as a missing appset table, is only logged, and the broadcast
				// is otherwise ignored.
				Log.d(TAG, ex.getLocalizedMessage(), ex);
				Log.d(TAG, "No notification service");
			} finally {
				if (null != myCursor) {
					myCursor.close();
					myCursor = null;
				}

				if (null != myDb && myDb.isOpen()) {
					myDb.close();
					myDb = null;
				}
			}

		}
	}
}
