/*
 * Each start stamps the current time into baseInfo.userLeaveTime, then flattens the baseInfo rows
 * and all userBehavior rows into one brace-delimited text, and posts it on a background thread.
 * When the reply's TSR_RESULT is "0", userBehavior is emptied. The myDb field is shared by onStart
 * and that thread, and each opens it when null and closes and nulls it afterwards.
 */
package com.ralviria.ZTMobile;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.fenreren.tianyi.Servers;
import com.zendetro.mobile.post.HttpUtil2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UploadUserBehaviorService extends Service {
	private static final String TAG = "UploadUserBehaviorService";
	private SQLiteDatabase myDb;
	private String dbName;
	private Cursor myCursor;
	public UploadUserBehaviorService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG,"初始化UploadUserBehaviorService");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"结束UploadUserBehaviorService");
	}
	@Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    Log.e(TAG,"运行UploadUserBehaviorService");
    String result = "{";
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String curTime=df.format(new Date());
			dbName = "/data/data/com.fenreren.tianyi/app_database/file__0/0000000000000001.db";
      // With no WHERE clause, every baseInfo row gets the same leave time.
      String sql = "update baseInfo set userLeaveTime='"+curTime+"'";
    try{
    	if(myDb==null)
    		myDb=SQLiteDatabase.openOrCreateDatabase(dbName, null);
    	Log.d(TAG, sql);
      myDb.execSQL(sql);
      sql="select * from baseInfo";
	    myCursor = myDb.rawQuery(sql,null);
	    Log.e(TAG,"baseinfo查询:"+String.valueOf(myCursor.getCount()));
	    int colCount;
	    if (myCursor.moveToFirst()){
	    	colCount = myCursor.getColumnCount();
	    	do{
	    		for(int i=0;i<colCount;i++){
	    			String key = myCursor.getColumnName(i);
	    			// String.valueOf turns a NULL column into the text null. Backslashes are
	    			// doubled before quotes are escaped, so the added backslashes are not doubled
	    			// again; for example, it's becomes it\'s.
	    			String value = String.valueOf(myCursor.getString(i)).replace("\\", "\\\\").replace("'", "\\'");
	    			result+="'"+key+"':'"+value+"',";
	    		}
	    	}while(myCursor.moveToNext());
	    }
	    myCursor.close();
	    myCursor=null;
	    sql = "select * from userBehavior";
	    myCursor = myDb.rawQuery(sql, null);
			 Log.e(TAG,"userBehavior查询:"+String.valueOf(myCursor.getCount()));
	    if (myCursor.moveToFirst()){
	    	result+="pvInfoDetail:[";
	    	colCount = myCursor.getColumnCount();
	    	while(true){
	    		result+="{";
		    	for(int i=0;i<colCount;i++){
		    		String key = myCursor.getColumnName(i);
		    		String value = String.valueOf(myCursor.getString(i)).replace("\\", "\\\\").replace("'", "\\'");
		    		result+="'"+key+"':'"+value+"',";
		    	}
		    	// Each row object drops its trailing comma before closing, so {'a':'1', becomes
		    	// {'a':'1'}.
		    	if(result!=null && result.charAt(result.length()-1)==',')
		    		result=result.substring(0,result.length()-1);
		    	result+="},";
		    	if(!myCursor.moveToNext())break;
	    	}
	    	// After the last row, the comma after the final object is dropped and the array is
	    	// closed. On an empty table, the else branch drops the comma left by the baseInfo
	    	// fields instead.
	    	if(result!=null && result.charAt(result.length()-1)==',')
	    		result=result.substring(0,result.length()-1);
	    	result+="]";
	    }else {
	    	if(result!=null && result.charAt(result.length()-1)==',')
	    		result=result.substring(0,result.length()-1);
	    }
	    result+="}";
	    Log.e(TAG,"result:"+result);
    }catch(Exception ex){
    	ex.printStackTrace();
    } finally {
    	if (null != myCursor) {
			myCursor.close();
			myCursor=null;
		}
		if (null != myDb && myDb.isOpen()) {
			myDb.close();
			myDb = null;
		}
    }
    
			 // The upload runs even when the database step failed, and the body then carries
			 // whatever text was built before the exception, at least "{".
			 final String url=Servers.address("http://203.0.113.10/jszt/statics/addStatics"),timeout=String.valueOf(30*1000),body="json="+result;
			 // 上传是网络请求, 不能在主线程中执行
			 new Thread() {
				@Override
				public void run() {
					try{
						String result_post = HttpUtil2.post(url,timeout,body,true,false,"YOUR_POST_KEY");
						Log.e(TAG, result_post);
						JSONObject jo = new JSONObject(result_post);
						String r = jo.getString("TSR_RESULT");
						Log.e(TAG,"r="+r);
						// Only a TSR_RESULT of "0" clears userBehavior, so the rows remain after a
						// failed or rejected upload and are selected again on the next start.
						if(r!=null&&r.equals("0")){
							// onStart's finally has already nulled myDb, so the thread reopens the
							// file using the dbName field set earlier.
							if(myDb==null){
								myDb=SQLiteDatabase.openOrCreateDatabase(dbName, null);
							}
							String sql = "delete from userBehavior";
							Log.d(TAG, sql);
							myDb.execSQL(sql);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					} finally {
						if (null != myDb && myDb.isOpen()) {
							myDb.close();
							myDb = null;
						}
					}
				}
			 }.start();
	}
  
}
