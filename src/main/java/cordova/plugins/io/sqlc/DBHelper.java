/*
 * Opens the app's local SQLite database at version 2 inside the private directory named database,
 * and creates its tables. A fresh install runs onCreate, which builds every table. A file at an
 * older version runs onUpgrade, which adds only the welcome-page and zt tables. Every statement
 * uses CREATE TABLE IF NOT EXISTS, so running either method over existing tables changes nothing.
 */
package cordova.plugins.io.sqlc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * A relative path under the private database directory; the constructor joins the two, giving
     * the full path shown below.
     */
    @SuppressLint("SdCardPath")
	private static final String DATABASE_NAME = "file__0/0000000000000001.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older file is opened.
     */
    private static final int DATABASE_VERSION = 2;

    public DBHelper(Context context){
        // 即 /data/data/com.fenreren.tianyi/app_database/file__0/0000000000000001.db
        super(context, new File(context.getDir("database", Context.MODE_PRIVATE), DATABASE_NAME).getPath(), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Most columns in these tables have no declared type, so SQLite stores whatever value each
        // insert supplies.
        String sqlUpdateUser = "CREATE TABLE IF NOT EXISTS updateuserinfo(userId,"
                + "userPhoneNum,userImsi,userImei,userPushId,"
                + "userAreaCode,userPhoneSysStr,userPhoneSysType," + "userPhoneBrand,userPhoneType)";
        db.execSQL(sqlUpdateUser);

        // 欢迎页图片表push.
        // activityId全省唯一标识welUrl 下载地址welPath 存储路径welName 图片名称startDate
        // 欢迎页开始时间start_date_time endDate欢迎页结束时间end_date_time
        String sqlImage = "CREATE TABLE IF NOT EXISTS welcomeimage(activityId,"
                + "welUrl,welPath,welName,startDate,endDate)";
        db.execSQL(sqlImage);

        //欢迎页请求数据表
        String welcomeRequestSql = "CREATE TABLE IF NOT EXISTS welcomeRequestTbl("
                + "id,url,actionType,actionCode,areaCode,number,numberType,channelCode,brand,platform,systemVersion,appVersion)";
        db.execSQL(welcomeRequestSql);

        //欢迎页图片数据表
        String welcomeImagesSql = "CREATE TABLE IF NOT EXISTS welcomeImagesTbl("
                + "id,downloadUrl,imageName,startTime,endTime,"
                + "swiperCancelBtn,swiperChangeBtn,changeUrl,cancelTimeout)";
        db.execSQL(welcomeImagesSql);
        
        //存储智推挂件的配置信息
        String sqlZt = "CREATE TABLE IF NOT EXISTS ztWidget(phoneNum," 
        		+ "token,isEnable,loginStatus,isShow,"
        		+ "showType,interfaceType,alpha,params,type)";
		db.execSQL(sqlZt);

        //存储智推消息推送的配置信息
		sqlZt = "CREATE TABLE IF NOT EXISTS ztFlowNoti(phoneNum,"
				+ "areaCode,ztVersion,token)";
		db.execSQL(sqlZt);
		
		// Unlike the other tables, this one declares types and defaults: completeSize starts at 0,
		// and beginTime takes the insert time when it is omitted.
		sqlZt = "CREATE TABLE IF NOT EXISTS ztFreeFlowApp(appId, appPackageName,logoUrl, version,versionCode "
				+ "integer,downloadTimes,downloadUrl,size integer,appName,localPath,"
				+ "state integer,completeSize integer default 0,beginTime datetime default current_timestamp,succTime datetime)";
		db.execSQL(sqlZt);

        // 推送目标页、用户与应用设置表(同一数据库文件上版本1的表)
        db.execSQL("CREATE TABLE IF NOT EXISTS pushTargetPage(msgid,pageUrl,pushTime)");
        db.execSQL("CREATE TABLE IF NOT EXISTS user(account, password, type)");
        db.execSQL("CREATE TABLE IF NOT EXISTS appset(setkey,setflag)");
    }

    /**
     * Ignores oldVersion and newVersion and runs the same statements for any upgrade; IF NOT
     * EXISTS keeps existing tables and their rows intact. These definitions must stay in step with
     * onCreate, or upgraded and fresh installs end up with different columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 欢迎页请求数据表
        String welcomeRequestSql = "CREATE TABLE IF NOT EXISTS welcomeRequestTbl("
                + "id,url,actionType,actionCode,areaCode,number,numberType,channelCode,brand,platform,systemVersion,appVersion)";
        db.execSQL(welcomeRequestSql);

        // 欢迎页图片数据表
        String welcomeImagesSql = "CREATE TABLE IF NOT EXISTS welcomeImagesTbl("
                + "id,downloadUrl,imageName,startTime,endTime,"
                + "swiperCancelBtn,swiperChangeBtn,changeUrl,cancelTimeout)";
        db.execSQL(welcomeImagesSql);

        String sqlZt = "CREATE TABLE IF NOT EXISTS ztWidget(phoneNum,"
                + "token,isEnable,loginStatus,isShow,"
                + "showType,interfaceType,alpha,params,type)";
        db.execSQL(sqlZt);

        sqlZt = "CREATE TABLE IF NOT EXISTS ztFlowNoti(phoneNum,"
                + "areaCode,ztVersion,token)";
        db.execSQL(sqlZt);

        sqlZt = "CREATE TABLE IF NOT EXISTS ztFreeFlowApp(appId, appPackageName,logoUrl, version,versionCode "
                + "integer,downloadTimes,downloadUrl,size integer,appName,localPath,"
                + "state integer,completeSize integer default 0,beginTime datetime default current_timestamp,succTime datetime)";
        db.execSQL(sqlZt);
    }
}
