/*
 * Starts, pauses, resumes and cancels background downloads for JavaScript callers, each keyed by a
 * caller-supplied code. The download action parses arguments, starts a DownloadThread and records
 * it in the static threadMap. stopDownload, restartDownload and cancelDownload look the thread up
 * by that code to flag, replay or remove it. The static instance field is set on each execute and
 * cleared in onDestroy.
 */
package com.zendetro.mobile.download;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载插件
 */
public class DownloadPlugin extends Plugin {

	private static final String TAG = DownloadPlugin.class.getCanonicalName();
	
	public static DownloadPlugin instance;
	
	/**
	 * Shared across calls and keyed by download code; created on the first download action.
	 */
	public static Map<String, DownloadThread> threadMap;
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		
		PluginResult result = null;
		
		instance = this;
		
		try {
			
			if ("download".equals(action)) {
				
				//线程集合为空，就实例化
				if (threadMap == null) {
					threadMap = new HashMap<String, DownloadThread>();
				}
				
				//0：应用名称，1：地址，2：标识，3：文件名称，4：是否加入通知栏，5：下载名称，6：存放地址， 7：下载完成后的回调，8：总下载数量
				String appName = args.getString(0);
				String fileUrl = args.getString(1);
				String downloadCode = args.getString(2);
				
				//后给予默认值
				String content = null;//文件名称
				Boolean isShow = true;//通知栏显示信息
				
				//前台可控制的参数
				String fileName = null;//下载名称，可自定义
				String filePath = null;//存放地址，可自定义
				JSONObject jsCallback = null;//下载完成后的回调
				Integer totalCnt = null;//总下载数量
				
				// Optional arguments are read only when present: with three arguments, content
				// stays null, isShow true and the rest null.
				if (args.length() >= 4) {
					content = args.getString(3);
				}
				if (args.length() >= 5) {
					isShow = args.getBoolean(4);
				}
				if (args.length() >= 6) {
					fileName = args.getString(5);
				}
				if (args.length() >= 7) {
					filePath = args.getString(6);
				}
				if (args.length() >= 8) {
					jsCallback = args.getJSONObject(7);
				}
				if (args.length() >= 9) {
					totalCnt = args.getInt(8);
				}
				
				// Only a live thread blocks a new download under the same code; the thrown message
				// comes back as ERROR.
				DownloadThread downloadThread = threadMap.get(downloadCode);
				//已停止的下载线程已结束, 不算正在下载
				if (downloadThread != null && downloadThread.isAlive()) {
					throw new Exception(new String("该文件正在下载".getBytes(), 
							"ISO8859-1"));
				}
				
				Properties prop = new Properties();
				// A failed load is only logged and leaves prop empty.
				try {
					InputStream is = null;
					int id = ctx.getResources().getIdentifier("local", 
							"raw", ctx.getActivity().getPackageName());
					is = ctx.getResources().openRawResource(id);
					prop.load(is);
				} catch (Exception e) {
					Log.e(TAG, "Could not find the properties file.", e);
				}
				
				//存放路径
				if (filePath == null) {
					// With baseDir x, files go to x/apk and the thread receives x/apk/.
					filePath = prop.getProperty("baseDir") + "/apk";
				}
				
				File downloadPath = new File(filePath);
				if (!downloadPath.exists()) {
					downloadPath.mkdirs();
				}
				
				downloadThread = new DownloadThread(ctx.getContext(), appName, 
						this, filePath + "/", fileUrl, downloadCode, content, 
						isShow, fileName, totalCnt, jsCallback);
				// Keeps the original arguments so restartDownload can replay them.
				downloadThread.args = args;
				downloadThread.start();
				
				// Replaces any ended thread stored under the same code.
				threadMap.put(downloadCode, downloadThread);
				
				result = new PluginResult(Status.OK);
			} else if ("stopDownload".equals(action)) {
				
				//标识
				String downloadCode = args.getString(0);
				
				DownloadThread downloadThread = threadMap.get(downloadCode);
				
				// Only a flag is set; the entry stays in the map so restartDownload can find it.
				downloadThread.setIsStoped(true);
				
				result = new PluginResult(Status.OK);
			} else if ("restartDownload".equals(action)) {
				
				String downloadCode = args.getString(0);
				
				DownloadThread downloadThread = threadMap.get(downloadCode);
				
				//停止时线程保存进度后已结束: 以原参数重新下载, 从保存的记录处续传
				if (!downloadThread.isAlive()) {
					// The replay passes the alive check because the old thread has ended.
					return execute("download", downloadThread.args, callbackId);
				}
				downloadThread.setIsStoped(false);
				
				result = new PluginResult(Status.OK);
			} else if ("cancelDownload".equals(action)) {
				
				String downloadCode = args.getString(0);
				
				DownloadThread downloadThread = threadMap.get(downloadCode);
				// An unknown code is ignored and still returns OK.
				if (downloadThread != null) {
					
					downloadThread.setIsCanceled(true);
					
					downloadThread.closeNotification();
					
					threadMap.remove(downloadCode);
				}
				result = new PluginResult(Status.OK);
			}
		} catch (JSONException e) {
			
			Log.e(TAG, e.getLocalizedMessage());
			
			// Argument read errors report JSON_EXCEPTION; any other exception reports ERROR with
			// its message.
			result = new PluginResult(Status.JSON_EXCEPTION);
		} catch (Exception e) {
			
			Log.e(TAG, e.getLocalizedMessage());
			
			result = new PluginResult(Status.ERROR, e.getLocalizedMessage());
		}
		
		// An unrecognised action returns null.
		return result;
	}

	@Override
	public void onDestroy() {
		DownloadPlugin.instance = null;
		
		super.onDestroy();
	}
	
	public void removeThread(String downloadCode) {
		// After removal, stop, restart and cancel calls no longer find this code's thread.
		threadMap.remove(downloadCode);
	}
}
