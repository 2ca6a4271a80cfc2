/*
 * One SQLiteOpenHelper on the application context backs every method, and each method opens the
 * database on demand. All methods are synchronized on the Dao, so calls from several download
 * threads run one at a time. Rows are grouped by url and, within a url, by thread_id: saveInfos
 * inserts them, getInfos reads them back, updataInfos rewrites the completed size and delete drops
 * every row of the url.
 */
package com.zendetro.mobile.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据访问层: 下载记录(DownloadInfo)存于应用数据库 download.db, 断点续传由此读取.
 * closeDb 之后的调用会重新打开数据库.
 */
public class Dao {
	private final SQLiteOpenHelper helper;

	public Dao(Context context) {
		// Version 1 with an empty onUpgrade means the table is created once, on the first open,
		// and is never altered afterwards.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "download.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The column keeps the spelling compelete_size, and every query below uses the
				// same name.
				db.execSQL("create table download_info(_id integer primary key autoincrement, "
						+ "thread_id text, start_pos integer, end_pos integer, compelete_size integer, url text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 该地址是否还需要建立下载记录: 数据库中没有该地址的记录时为 true (首次下载),
	 * 已有记录(可续传)时为 false
	 */
	public synchronized boolean isHasInfors(String url) {
		// Returns true only for a count of 0: no rows gives true, three rows give false, and an
		// empty cursor also gives false.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select count(*) from download_info where url=?", new String[] { url });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) == 0;
		} finally {
			cursor.close();
		}
	}

	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Each row is a separate insert with no transaction, so if one insert throws, the rows
		// inserted before it stay stored.
		for (DownloadInfo info : infos) {
			db.execSQL("insert into download_info(thread_id,start_pos,end_pos,compelete_size,url) values (?,?,?,?,?)",
					new Object[] { info.getThreadId(), info.getStartPos(), info.getEndPos(),
							info.getCompeleteSize(), info.getUrl() });
		}
	}

	public synchronized List<DownloadInfo> getInfos(String url) {
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select _id,thread_id,start_pos,end_pos,compelete_size,url from download_info where url=?",
				new String[] { url });
		try {
			// moveToNext starts before the first row and visits every match; an unknown url gives
			// an empty list, never null.
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.setId(cursor.getInt(0));
				info.setThreadId(cursor.getString(1));
				info.setStartPos(cursor.getInt(2));
				info.setEndPos(cursor.getInt(3));
				info.setCompeleteSize(cursor.getInt(4));
				info.setUrl(cursor.getString(5));
				infos.add(info);
			}
		} finally {
			cursor.close();
		}
		return infos;
	}

	/** 保存某个下载已完成的大小 */
	public synchronized void updataInfos(String threadId, Integer compeleteSize, String url) {
		// Matches both thread_id and url, so the same thread id under another url is left alone;
		// with no matching row nothing changes.
		helper.getWritableDatabase().execSQL(
				"update download_info set compelete_size=? where thread_id=? and url=?",
				new Object[] { compeleteSize, threadId, url });
	}

	public synchronized void delete(String url) {
		helper.getWritableDatabase().execSQL("delete from download_info where url=?", new Object[] { url });
	}

	public synchronized void closeDb() {
		helper.close();
	}
}
