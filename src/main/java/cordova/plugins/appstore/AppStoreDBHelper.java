/*
 * Reads and writes download records in the ztFreeFlowApp SQLite table, converting rows to
 * AppDownload objects and back. One writable database is opened in the constructor and shared by
 * every method. A download enters the table through addAppDownload. Its path, state and size are
 * updated before the transfer, its completeSize during it, and its path, state and finish time
 * after success. Rows with state 4 or more count as downloaded, and lower ones as pending.
 */
package cordova.plugins.appstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cordova.plugins.io.sqlc.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class AppStoreDBHelper {

    private SQLiteDatabase appStoreDB;

    public AppStoreDBHelper(Context context) {
        appStoreDB = new DBHelper(context).getWritableDatabase();
    }

    public AppDownload getAppDownloadById(String appId) {
        AppDownload ad = null;
        // Returns the first matching row, or null when no row matches.
        Cursor cursor = appStoreDB.rawQuery("select * from ztFreeFlowApp where appId = ?", new String[]{appId});
        if (cursor != null && cursor.moveToFirst()) {
            ad = getAppDownloadFormCursor(cursor);
        }
        cursor.close();
        return ad;
    }

    public AppDownload getAppDownloadByPkg(String pkg) {
        AppDownload ad = null;
        Cursor cursor = appStoreDB.rawQuery("select * from ztFreeFlowApp where appPackageName = ?", new String[]{pkg});
        if (cursor != null && cursor.moveToFirst()) {
            ad = getAppDownloadFormCursor(cursor);
        }
        cursor.close();
        return ad;
    }

    /**
     * Deleting first makes this an upsert by appId: any earlier row, with its progress and finish
     * time, is replaced. completeSize and succTime are not among the inserted columns. The method
     * returns true or lets execSQL's exception propagate.
     */
    public boolean addAppDownload(AppDownload ad) {
        String appId = ad.getAppId();
        this.deleteAppDownload(appId);
        Object[] bindArgs = new Object[]{appId, ad.getAppPackageName(), ad.getLogoUrl(),
                ad.getVersion(), ad.getVersionCode(), ad.getDownloadTimes(), ad.getDownloadUrl(),
                ad.getSize(), ad.getAppName(), ad.getLocalPath(), ad.getState()};
        appStoreDB.execSQL(
                "insert into ztFreeFlowApp(appId, appPackageName,logoUrl, version,versionCode,downloadTimes,downloadUrl,size,appName,localPath,state) values (?,?,?,?,?,?,?,?,?,?,?)",
                bindArgs);
        return true;
    }

    public boolean deleteAppDownload(String appId) {
        appStoreDB.execSQL("delete from ztFreeFlowApp where appId = ? ", new String[]{appId});
        return true;
    }

    public boolean updateAppDownloadState(AppDownload ad) {
        appStoreDB.execSQL("update ztFreeFlowApp set state=? where appId=?",
                new Object[]{ad.getState(), ad.getAppId()});
        return true;
    }

    /**
     * Finished downloads, most recently completed first.
     */
    public List<AppDownload> getAppDownloadedList() {
        return getAppDownloadList(" state >= 4 ", "succTime DESC");
    }

    /**
     * Pending rows, ordered by the beginTime column with the oldest first.
     */
    public List<AppDownload> getAppUnDownloadedList() {
        return getAppDownloadList(" state < 4 ", "beginTime");
    }

    /**
     * Both arguments are concatenated into the SQL, so they must be well-formed fragments; only
     * the two fixed strings above are passed here. An empty table gives an empty list.
     */
    private List<AppDownload> getAppDownloadList(String stateWhereStr, String orderBy) {

        List<AppDownload> ads = new ArrayList<AppDownload>();

        Cursor cursor = appStoreDB.rawQuery("select * from ztFreeFlowApp where " + stateWhereStr
                + " order by " + orderBy, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AppDownload ad = getAppDownloadFormCursor(cursor);
                ads.add(ad);
            }
            cursor.close();
        }
        return ads;
    }

    /**
     * Columns are read by position, so this depends on "select *" returning appId through
     * completeSize as the first twelve columns in this order. Reordering the table's columns would
     * shift every field. succTime is not read, so records built here have a null succTime.
     */
    private AppDownload getAppDownloadFormCursor(Cursor cursor) {
        String appId = cursor.getString(0);
        String appPackageName = cursor.getString(1);
        String logoUrl = cursor.getString(2);
        String version = cursor.getString(3);
        int versionCode = cursor.getInt(4);
        String downloadTimes = cursor.getString(5);
        String downloadUrl = cursor.getString(6);
        int size = cursor.getInt(7);
        String appName = cursor.getString(8);
        String localPath = cursor.getString(9);
        int state = cursor.getInt(10);
        int completeSize = cursor.getInt(11);

        return new AppDownload(appId, appPackageName, logoUrl, version,
                versionCode, downloadTimes, downloadUrl, size, appName,
                localPath, state, completeSize);
    }

    public void updateBeforeDL(AppDownload ad) {
        appStoreDB.execSQL(
                "update ztFreeFlowApp set localPath=?, state = ?,size=?  where appId=?",
                new Object[]{ad.getLocalPath(), ad.getState(), ad.getSize(), ad.getAppId()});
    }

    public void updateInDL(AppDownload ad) {
        appStoreDB.execSQL("update ztFreeFlowApp set completeSize=? where appId=?",
                new Object[]{ad.getCompleteSize(), ad.getAppId()});
    }

    /**
     * datetime('now') stores SQLite's current UTC timestamp, which the downloaded list sorts on.
     */
    public void updateAfterDLSuc(AppDownload ad) {
        appStoreDB.execSQL(
                "update ztFreeFlowApp set localPath=?, state=?, succTime=datetime('now') where appId=?",
                new Object[]{ad.getLocalPath(), ad.getState(), ad.getAppId()});
    }

    /**
     * Moves every unfinished row, including active and paused ones, to state 2, which AppDownload
     * displays as waiting.
     */
    public void formateState() {
        appStoreDB.execSQL("update ztFreeFlowApp set state=2 where state < 4");
    }

    /**
     * Counts rows with state below 4 for the package, so state 0 also counts here.
     * AppDownload.isInDLQueue, by contrast, requires states 1 to 3.
     */
    public boolean isInDlQueue(String packageName) {

        boolean isinDlQueue = false;

        Cursor cursor = appStoreDB.rawQuery(
                "select count(1) from ztFreeFlowApp where state < 4 and appPackageName = ?",
                new String[]{packageName});
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getLong(0) > 0)
                isinDlQueue = true;
            cursor.close();
        }

        return isinDlQueue;

    }

}
