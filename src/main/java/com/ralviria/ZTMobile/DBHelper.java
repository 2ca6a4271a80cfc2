/*
 * Declares the local SQLite schema at a fixed absolute path. The constructor passes that path and
 * version 1 to SQLiteOpenHelper, which calls onCreate the first time the file is opened and would
 * call onUpgrade only if the version number rose.
 */
package com.ralviria.ZTMobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "/data/data/com.fenreren.tianyi/app_database/file__0/0000000000000001.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns are declared without types, so SQLite gives them no type affinity. IF NOT
		// EXISTS lets onCreate run against a file that already holds some of these tables.
		String sql_pushTargetPage = "CREATE TABLE IF NOT EXISTS pushTargetPage(msgid,pageUrl,pushTime)";	
		String sql_Updateuserinfo = "CREATE TABLE IF NOT EXISTS updateuserinfo(" +
				"userId,userPhoneNum,userImsi,userImei,userPushId," +
				"userAreaCode,userPhoneSysStr,userPhoneSysType,userPhoneBrand,userPhoneType)";
		String sql_welcomeimage = "CREATE TABLE IF NOT EXISTS welcomeimage(" +
				"activityId,welUrl,welPath,welName,startDate,endDate)";			
		String sql_createUser = "CREATE TABLE IF NOT EXISTS user(account, password, type)";
		String sql_createOpotion = "CREATE TABLE IF NOT EXISTS appset(setkey,setflag)";
		db.execSQL(sql_pushTargetPage);
		db.execSQL(sql_Updateuserinfo);
		db.execSQL(sql_welcomeimage);
		db.execSQL(sql_createUser);
		db.execSQL(sql_createOpotion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
