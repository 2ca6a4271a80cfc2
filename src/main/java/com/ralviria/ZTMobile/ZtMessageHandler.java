/*
 * Saves each incoming push message as a row in the pushmessage table of the database the activity
 * reads. The message body is parsed as JSON for id, type and content, the other columns come from
 * the arguments, and flag is always '1'. The database is opened on each call and closed in
 * finally.
 */
package com.ralviria.ZTMobile;

import android.database.sqlite.SQLiteDatabase;

import com.zendetro.mobile.message.client.MessageHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.api.LOG;
import org.json.JSONObject;

public class ZtMessageHandler extends MessageHandler {
	
	private static String LOGTAG = ZtMessageHandler.class.getCanonicalName();
	private SQLiteDatabase myDb;
	private String dbName;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	
	public void handleMessage(String sender, String title, String content, String reciever, String uri, String filename) {
		dbName = "/data/data/com.fenreren.tianyi/app_database/file__0/0000000000000001.db";
		if(myDb==null){
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
		}
		try {
			Date now = new Date();
			// Malformed JSON or a missing key throws; the error is logged and no row is written.
			JSONObject json =new JSONObject(content);
			String id = json.getString("id");
			String type = json.getString("type");
			String cont = json.getString("content");
			
			myDb.execSQL("CREATE TABLE IF NOT EXISTS pushmessage(id,type,title,username,fileName,content,uri,createtime,flag)");
			StringBuffer sql = new StringBuffer("insert into pushmessage(id,type,title,username,fileName,content,uri,createtime,flag) values (?,?,?,?,?,?,?,?,'1');");
			
			LOG.d(LOGTAG, sql.toString());
			// String.valueOf stores a null argument as the text "null".
			myDb.execSQL(sql.toString(), new Object[] { id, type, String.valueOf(title), String.valueOf(sender),
					String.valueOf(filename), cont, String.valueOf(uri), sdf.format(now) });
		} catch (Exception e) {
			LOG.e(LOGTAG, e.getMessage(), e);
		} finally {
			// Closed even after a failure; the next call reopens it because myDb is set back to
			// null.
			myDb.close();
			myDb=null;
		}
		
	}
	
}
