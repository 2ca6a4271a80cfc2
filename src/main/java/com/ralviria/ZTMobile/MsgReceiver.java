/*
 * Handles push broadcasts keyed by an integer "action" extra. For 10001 it parses a JSON payload,
 * stores its id and url with a timestamp in pushTargetPage, and then starts the package's launch
 * intent. For 10002 it forwards the reported client id to UmsAgent, and it ignores every other
 * value.
 */
package com.ralviria.ZTMobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.wbtech.ums.UmsAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			String data = null;

			if (payload != null) {
				data = new String(payload);

				Log.d("GexinSdkDemo", "Got Payload:" + data);
			}
			
			String url="";
			String msgid="";
			// If the payload is absent or a key is missing, the values not yet read stay empty
			// strings and the row is still inserted. For example, a payload with an id but no url
			// stores that id with an empty url.
			if(data !=null){
				JSONObject jo;
				try {
					jo = new JSONObject(data);
					msgid=jo.getString("id");
					url=jo.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String dbName = "/data/data/com.fenreren.tianyi/app_database/file__0/0000000000000001.db";
			
			SQLiteDatabase myDb = null;
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				Date currDate = new Date();
				String pushDate = formatter.format(currDate);
				// This opens the file by its absolute path rather than through DBHelper, so
				// pushTargetPage must already exist. Otherwise the insert throws, the exception is
				// printed, and the launch below still runs.
				myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
				String sql = "insert into pushTargetPage values(?,?,?)";
				myDb.execSQL(sql, new Object[] { msgid, url, pushDate });
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (null != myDb) {
					myDb.close();
				}
			}
			PackageManager packageManager = context.getPackageManager();
        	Intent i = packageManager.getLaunchIntentForPackage("com.fenreren.tianyi");
        	context.startActivity(i);
			break;

		case 10002:
			String cid = bundle.getString("clientid");
			Log.d("GexinSdkDemo", "Got ClientID:" + cid);
			  UmsAgent agent = UmsAgent.getInstance();  
			  agent.postCID(cid);
			break;
		default:
			break;
		}
	}
}
