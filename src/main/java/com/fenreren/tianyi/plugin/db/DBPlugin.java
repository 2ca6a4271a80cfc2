/*
 * Runs SQL sent from the web layer of a Cordova app against the database that DBHelper opens, and
 * returns the outcome as a plugin result. The first argument is the SQL text for every action. The
 * action chooses between reading rows into a JSON string and running a statement whose rows are
 * not returned. Any exception, including a missing argument, becomes an ERROR result with the text
 * "error".
 */
package com.fenreren.tianyi.plugin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cordova.plugins.io.sqlc.DBHelper;
import com.phonegap.api.Plugin;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBPlugin extends Plugin {
    private SQLiteDatabase myDb;
    private Cursor myCursor;

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        PluginResult result = null;
        JSONArray appArray;
        try {
            String sql = args.getString(0);
            if (action.equals("query")) {
                myDb = new DBHelper(this.cordova.getActivity().getApplicationContext()).getReadableDatabase();
                appArray = new JSONArray();
                myCursor = myDb.rawQuery(sql, null);
                if (myCursor.moveToFirst()) {
                	Log.d("进入234sql*************1", sql);
                    do {
                    	Log.d("进入42314234sql*************1", sql);
                    	JSONObject jObject = new JSONObject();
                        // Each row becomes one object keyed by upper-cased column name, with every
                        // value read as a string; for example, columns id and name give
                        // {"ID":"1","NAME":"a"}.
                        for (String key : myCursor.getColumnNames()) {
                            int cIndex = myCursor.getColumnIndex(key);
                            jObject.put(key.toUpperCase(), myCursor.getString(cIndex));
                        }
                        appArray.put(jObject);
                    } while (myCursor.moveToNext());
                }
                myCursor.close();
                result = new PluginResult(PluginResult.Status.OK, appArray.toString());
            } else if (action.equals("update")) {
                myDb = new DBHelper(this.cordova.getActivity().getApplicationContext()).getReadableDatabase();
                myCursor = myDb.rawQuery(sql, null);
                if (myCursor.moveToFirst()) {
                    myCursor.getInt(0);
                }
                result = new PluginResult(PluginResult.Status.OK, "updated");
            }
        } catch (Exception e) {
            result = new PluginResult(PluginResult.Status.ERROR, "error");
        }
        // Null is returned for any action other than query or update.
        return result;
    }
}
