/*
 * Downloads one file over HTTP on its own thread, resuming from a record kept through Dao. It
 * writes the bytes into a RandomAccessFile at the saved offset and reports progress to the page as
 * JavaScript calls passed to plugin.sendJavascript, and optionally to a status-bar notification.
 * The constructor stores the target and callback names. run() encodes the URL's last path segment,
 * lets init() create a record and pre-size the file when dao.isHasInfors is true, reads the first
 * stored DownloadInfo and then loops over 2048-byte reads. Other threads steer the loop through
 * setIsStoped and setIsCanceled, which it polls on every pass.
 */
package com.zendetro.mobile.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载线程
 */
public class DownloadThread extends Thread {
	private static final String TAG = DownloadThread.class.getCanonicalName();
	/**
	 * 数据访问层
	 */
	private Dao dao;
	private String appName;
	private DownloadPlugin plugin;
	/**
	 * 文件的网络地址
	 */
	private String fileUrl;
	/**
	 * 文件存储的存储位置
	 */
	private String savedFilePath;
	/**
	 * 本地存储文件
	 */
	RandomAccessFile randomAccessFile;
	/**
	 * 是否停止下载
	 */
	private Boolean isStoped;
	/**
	 * 文件是否已经被取消下载
	 */
	private Boolean isCanceled;
	/**
	 * 下载编号(不可重复)
	 */
	private String downloadCode;
	/**
	 * 下载文件的大小
	 */
	private Integer fileSize;
	/**
	 * 已经证在下载文件的大小
	 */
	private Integer downLoadFileSize;
	/**
	 * 通知栏编号(不可重复)
	 */
	private int notification_id;
	/**
	 * When false, no Notification is built and notification stays null, but nm is still fetched so
	 * the cancel calls in run() still work.
	 */
	private Boolean isShow = true;
	/**
	 * 文件存储名称
	 */
	private String fileName = null;
	private NotificationManager nm;
	private Notification notification;
	private InputStream is;
	/**
	 * The callback names stay null unless a jsCallback object is passed to the constructor.
	 */
	private String errorFunc = null;
	private String startFunc = null;
	private String downloadingFunc = null;
	private String cancelFunc = null;
	private String stopFunc = null;
	private String finishFunc = null;
	private String content;
	/**
	 * Number of stalled progress checks after which the download is abandoned with an error;
	 * defaults to 20 unless the constructor gets a non-null value.
	 */
	private Integer totalCnt = 20;
	/**
	 * 下载时页面传入的参数, 续传时据此重新下载
	 */
	JSONArray args;

	/**
	 * Only stores state and does no I/O; the transfer happens in run(), which starts once start()
	 * is called on this thread.
	 */
	public DownloadThread(Context context, String appName, DownloadPlugin plugin, String savedFilePath, String fileUrl, String downloadCode, String content, Boolean isShow, String fileName, Integer totalCnt, JSONObject jsCallback) {
		// The field is always null during construction, so a new Dao is always created here.
		if(this.dao == null){
			this.dao = new Dao(context);
		}
		this.appName = appName;
		this.plugin = plugin;
		this.fileUrl = fileUrl;
		this.savedFilePath = savedFilePath;
		this.downloadCode = downloadCode;
		this.isCanceled = false;
		this.content = content;
		this.isStoped = false;
		this.isShow = isShow;
		this.fileName = fileName;
		if(totalCnt != null){
			this.totalCnt = totalCnt;
		}
		// Each key is read in its own try, so JSONObject.getString throwing for one missing key
		// only sets that callback to its fixed default.
		if(jsCallback != null){
			try {
				this.startFunc = jsCallback.getString("startFunc");
			} catch (Exception e) {
				this.startFunc = "startDownload";
			}
			try {
				this.errorFunc = jsCallback.getString("errorFunc");
			} catch (Exception e) {
				this.errorFunc = "navigator.downloadHandler.error";
			}
			try {
				this.downloadingFunc = jsCallback.getString("downloadingFunc");
			} catch (Exception e) {
				this.downloadingFunc = "downloading";
			}
			try {
				this.cancelFunc = jsCallback.getString("cancelFunc");
			} catch (Exception e) {
				this.cancelFunc = "cancelDownload";
			}
			try {
				this.stopFunc = jsCallback.getString("stopFunc");
			} catch (Exception e) {
				this.stopFunc = "stopDownload";
			}
			try {
				this.finishFunc = jsCallback.getString("finishFunc");
			} catch (Exception e) {
				this.finishFunc = "finishDownload";
			}
		}
	}

	@Override
	public void run() {
		try {
			// The package name is later passed as the installer-package extra when an .apk is
			// opened.
			String packageName=plugin.ctx.getActivity().getPackageName();
			// Resource ids are looked up by name at runtime; getIdentifier returns 0 when a name
			// is not found.
			int pdId = plugin.ctx.getResources().getIdentifier("progressBar1", "id", plugin.ctx.getActivity().getPackageName());
			int textId = plugin.ctx.getResources().getIdentifier("textView1", "id", plugin.ctx.getActivity().getPackageName());
			StringBuffer sb = new StringBuffer();
			// Every value placed inside the quoted arguments goes through escapeJs, so a quote in
			// the code or content cannot end the string literal early.
			if(content != null){
				sb.append(startFunc).append("('").append(escapeJs(this.downloadCode)).append("','").append(escapeJs(content)).append("');");
				plugin.sendJavascript(sb.toString());
			}
			// The default name ends in ".apk", which also makes the install step at the end of
			// run() fire.
			if(this.fileName == null){
				this.fileName = this.downloadCode + ".apk";
			}
			// Mode "rwd" writes file content to the device synchronously. If the file cannot be
			// opened, the storage path is reported as unusable and the thread ends before any
			// network access.
			try {
				this.randomAccessFile = new RandomAccessFile(this.savedFilePath
						+ this.fileName, "rwd");
			} catch (Exception e) {
				StringBuffer sb1 = new StringBuffer();
				sb1.append(this.errorFunc).append("('").append(escapeJs(this.downloadCode)).append("','指定的存储空间(" + escapeJs(this.savedFilePath) + ")不可用');");
				this.plugin.removeThread(downloadCode);
				if (nm != null) {
					nm.cancel(notification_id);
				}
				plugin.sendJavascript(sb1.toString());
				return;
			}
			
			/**************************************************************************************/
			// 对地址中的文件名部分进行URL编码
			int start = this.fileUrl.lastIndexOf("/");
			int end = this.fileUrl.indexOf("?");
			if(end == -1){
				end = this.fileUrl.length();
			}
			String str = this.fileUrl.substring(start + 1, end);
			str = URLEncoder.encode(str, "UTF-8");
			// From here on, the encoded URL is the key for every dao call, including the delete in
			// setIsCanceled.
			this.fileUrl = this.fileUrl.substring(0, start + 1) + str + this.fileUrl.substring(end, this.fileUrl.length());
			/**************************************************************************************/
			
			// 先查询数据库中是否有数据
			if (dao.isHasInfors(this.fileUrl)) {
				// init() makes a fresh record with start 0, complete size 0 and end equal to the
				// content length.
				init();
			}
			// 建立一个远程连接句柄，此时尚未真正连接
			URL url = new URL(this.fileUrl);
			// openConnection does not connect yet, so the Range header set below still takes
			// effect.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	
			List<DownloadInfo> infos = dao.getInfos(this.fileUrl);
			
			DownloadInfo info = null;
			// Only the first stored record is used. With an empty list, info stays null, and the
			// getId call below sends control to the outer catch.
			if(infos.size() > 0){
				info = infos.get(0);
			}
			
			// 设置通知栏显示用到的Intent参数
			this.notification_id = info.getId();// 激活通知的ID
			// 获得通知栏对象
			this.nm = (NotificationManager) plugin.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	
			int icon = plugin.ctx.getResources().getIdentifier("icon", "drawable", plugin.ctx.getActivity().getPackageName());// 通知栏图标
			int view = plugin.ctx.getResources().getIdentifier("pb", "layout", plugin.ctx.getActivity().getPackageName());// 通知栏View
	
			if(this.isShow){
				// 创建一个Notification
				this.notification = new Notification(icon, "下载" + this.appName, System.currentTimeMillis());// 第三个参数为该通知的发生时间
				// 设置他的显示内容
				this.notification.contentView = new RemoteViews(plugin.ctx.getActivity().getApplication().getPackageName(), view);
				// 点击后自动清除通知
				this.notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// 设置点击通知时的响应
				// 删除通知触发的事情
				Intent delIntent = new Intent(plugin.ctx.getActivity(), DownloadActivity.class);
				delIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				delIntent.putExtra("downloadCode", this.downloadCode);
				// 增加删除通知栏的明显标识
				delIntent.putExtra("delete", true);
				notification.deleteIntent = PendingIntent.getActivity(plugin.ctx.getActivity(), this.notification_id, delIntent, 0);
				// 点击通知时的响应
				Intent intent = new Intent(plugin.ctx.getActivity(), DownloadActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The extra's key is the download code itself, unlike the delete intent, which
				// uses the key "downloadCode".
				intent.putExtra(this.downloadCode, this.downloadCode);
				// 请求码与删除通知的不同, 否则取回的是删除通知的PendingIntent, 点击即取消下载
				notification.contentIntent = PendingIntent.getActivity(plugin.ctx.getActivity(), -this.notification_id, intent, 0);
				// 将该通知放置在状态栏
				nm.notify(this.notification_id, notification);
			}
			// The counter starts at the saved size, so progress and the completion test count
			// bytes from earlier runs.
			this.downLoadFileSize = info.getCompeleteSize();
			// 设置从什么位置开始读取数据 HTTP Range
			// 请求数据实体的一部分,也就是说服务器可以只发送数据的一部分
			// 断点续传也要用到这个方法,先看看服务器是否支持,再决定从什么地方开始
			conn.setRequestProperty("Range", "bytes=" + (info.getStartPos() + info.getCompeleteSize()) + "-" + info.getEndPos());
			// 设置本地文件开始写入的位置
			//线程开始下载位置+文件已经下载的大小
			randomAccessFile.seek(info.getStartPos() + info.getCompeleteSize());
			conn.connect();
			// getInputStream throws when the connection fails or the server answers with an error,
			// which lands in the outer catch.
			this.is = conn.getInputStream();
			// 续传时应答只含余下的部分: 文件大小取记录中整个文件的大小
			this.fileSize = info.getEndPos();
			// A recorded end of -1 comes from init() when the server gave no Content-Length. The
			// page gets an error and the notification bar turns indeterminate, but the download
			// continues.
			if(this.fileSize <= 0){
				StringBuffer sb1 = new StringBuffer();
				sb1.append(this.errorFunc).append("('").append(escapeJs(this.downloadCode)).append("','无法获知文件大小');");
				if(this.isShow){
					this.notification.contentView.setProgressBar(pdId, 100, 0, true);
					this.notification.contentView.setTextViewText(textId, this.appName);
					nm.notify(this.notification_id, this.notification);
				}
				plugin.sendJavascript(sb1.toString());
				// With this size, the equality test in the loop never matches, so reading ends
				// only at end of stream, and the free-space check below is skipped.
				this.fileSize = Integer.MAX_VALUE;
			}
			String state = Environment.getExternalStorageState();  
			boolean sdCardExist = state.equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
			File sdcardDir = Environment.getExternalStorageDirectory(); //获得SD卡"./mnt/sdk/"路径
			StatFs sf = new StatFs(sdcardDir.getPath());
			// Compares the whole file size in blocks with the free blocks on external storage. For
			// example, 10,000,000 bytes / 4096 is about 2441.4, which is at least 2000 free blocks
			// and so aborts.
			if(this.fileSize < Integer.MAX_VALUE && (float)this.fileSize / sf.getBlockSize() >= sf.getFreeBlocks()){
				StringBuffer sb1 = new StringBuffer();
				sb1.append(this.errorFunc).append("('").append(escapeJs(this.downloadCode)).append("','存储空间不够');");
				this.plugin.removeThread(downloadCode);
				nm.cancel(notification_id);
				plugin.sendJavascript(sb1.toString());
				return;
			}
			// 开始读取
			if (is == null) {
				StringBuffer sb1 = new StringBuffer();
				sb1.append(this.errorFunc).append("('").append(escapeJs(downloadCode)).append("','该文件无法下载');");
				plugin.sendJavascript(sb1.toString());
				plugin.removeThread(downloadCode);
				nm.cancel(notification_id);
				return;
			}
			byte[] buffer = new byte[2048];
			int length = -1;
			// tempFileSize holds the byte count seen at the last check, times counts checks with
			// no new bytes, startTime spaces progress checks and saveTime spaces database saves.
			long tempFileSize = 0;
			int times = 0;
			Date startTime = new Date();
			Date saveTime = startTime;
			try {
				while (true) {
					// Stop is checked before each read, so it takes effect after the current read
					// returns. Progress is saved and resources closed, but the thread is not
					// removed from the plugin and the notification stays.
					if(this.isStoped){
						StringBuffer sb1 = new StringBuffer();
						sb1.append(this.stopFunc).append("('").append(escapeJs(this.downloadCode)).append("');");
						plugin.sendJavascript(sb1.toString());
						//将文件下载的进度进行保存 
						dao.updataInfos(this.downloadCode, downLoadFileSize, this.fileUrl);
						finishDownload();
						return;
					}
					length = is.read(buffer);
					if (length == -1) {
						break;
					}
					// 写入文件
					randomAccessFile.write(buffer, 0, length);
					// equals is used because both counters are boxed Integers, and == would
					// compare object identity outside the small cached range.
					downLoadFileSize += length;
					if(downLoadFileSize.equals(fileSize)){
						// 文件已下载完整: 跳出循环, 由循环之后的代码通知页面并收尾
						break;
					}
					Date currTime = new Date();
					// At most about once a second, a grown byte count is recorded and an unchanged
					// one counts as a stall. times is never reset, so stalls add up over the whole
					// download.
					if((currTime.getTime() - startTime.getTime()) >= 1000){ //1秒获取1次
						if(tempFileSize < downLoadFileSize){
							tempFileSize = downLoadFileSize;
						} else {
							times ++;
						}
						// Once the stall count reaches totalCnt, the error callback fires, the
						// thread removes itself and the stream, file, connection and database are
						// closed.
						if(times == this.totalCnt){
							sb = new StringBuffer();
							sb.append(this.errorFunc).append("('").append(escapeJs(this.downloadCode)).append("','").append("文件" + escapeJs(this.fileName) + "下载失败，请稍后再试！');");
							plugin.sendJavascript(sb.toString());
							this.plugin.removeThread(downloadCode);
							nm.cancel(notification_id);
							try {
								if (is != null) {
									is.close();
									is = null;
								}
								randomAccessFile.close();
								conn.disconnect();
								dao.closeDb();
							} catch (Exception e) {
							}
							return;
						}
						// Multiplies as long so large sizes do not overflow int: 512,000 of
						// 2,048,000 gives 25. The cap covers a counter that has passed the
						// recorded size.
						Integer size = (int) (this.downLoadFileSize * 100L / this.fileSize);
						if(size > 100){
							size = 100;
						}
						sb = new StringBuffer();
						sb.append(this.downloadingFunc).append("('").append(escapeJs(this.downloadCode)).append("',").append(size).append(");");
						plugin.sendJavascript(sb.toString());
						// startTime is reset only here, so the one-second spacing of checks holds
						// only while a notification is shown for a known size.
						if(this.isShow && this.fileSize < Integer.MAX_VALUE){
							startTime = new Date();
							this.notification.contentView.setProgressBar(pdId, 100, size, false);
							this.notification.contentView.setTextViewText(textId, this.appName + "：下载进度" + size + "%");
							// 将该通知放置在状态栏
							nm.notify(this.notification_id, this.notification);
						}
					}
					// Saves every 10 seconds, so the stored complete size can trail the bytes
					// actually written by up to that long.
					if((currTime.getTime() - saveTime.getTime()) >= 10000){//10秒
						// 定期将数据保存值数据库
						dao.updataInfos(this.downloadCode, this.downLoadFileSize, this.fileUrl);
						saveTime = currTime;
					}
					// Checked after each write; setIsCanceled has already deleted the record. The
					// name is cleared after the cancel callback, and the notification is removed.
					if(this.isCanceled){
						this.finishDownload();
						sb = new StringBuffer();
						sb.append(this.cancelFunc).append("('").append(escapeJs(this.downloadCode)).append("');");
						plugin.sendJavascript(sb.toString());
						this.fileName = null;
						plugin.removeThread(downloadCode);
						nm.cancel(notification_id);
						return;
					}
					// A read returning 0 also ends the loop and goes on to the completion steps.
					if (length <= 0) {
						break;
					}
				}
			} catch (Exception e) {
				// A failing read or write is reported like a stall: error callback, thread
				// removed, notification cancelled, and resources closed before returning.
				sb = new StringBuffer();
				sb.append(this.errorFunc).append("('").append(escapeJs(this.downloadCode)).append("','").append("文件" + escapeJs(this.fileName) + "下载失败，请稍后再试！');");
				plugin.sendJavascript(sb.toString());
				this.plugin.removeThread(downloadCode);
				nm.cancel(notification_id);
				try {
					if (is != null) {
						is.close();
						is = null;
					}
					randomAccessFile.close();
					conn.disconnect();
					dao.closeDb();
				} catch (Exception e2) {
				}
				return;
			} finally {
				// 释放流、连接和数据库
				try {
					if (is != null) {
						is.close();
						is = null;
					}
					randomAccessFile.close();
					conn.disconnect();
					try {
						dao.closeDb();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
			//下载完成
			StringBuffer sb1 = new StringBuffer();
			sb1.append(this.downloadingFunc).append("('").append(escapeJs(this.downloadCode)).append("',").append(100).append(");");
			plugin.sendJavascript(sb1.toString());
			sb = new StringBuffer();
			sb.append(this.finishFunc).append("('").append(escapeJs(this.downloadCode)).append("','").append(escapeJs(this.fileName)).append("');");
			plugin.sendJavascript(sb.toString());
			// 下载完成之后删除数据库中的记录
			dao.delete(fileUrl);
			this.finishDownload();
			this.plugin.removeThread(downloadCode);
			nm.cancel(notification_id);
			// Any name containing ".apk" is handed to the package installer through ACTION_VIEW
			// with a file Uri.
			if(this.fileName.contains(".apk")){
				File apk = new File(this.savedFilePath + this.fileName);
				Intent intent = new Intent(); 
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, packageName);  
				intent.setAction(Intent.ACTION_VIEW);  
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"); 
				plugin.ctx.startActivity(intent);
			}
		} catch (Exception e) {
			// nm may still be null if the failure came before it was fetched. Exceptions from
			// finishDownload are swallowed, so the error callback is the only report.
			Log.e(TAG, "error: " + e.getMessage(), e);
			e.printStackTrace();
			// 连接失败、服务器返回错误或没有下载记录: 通知页面, 移除线程并关闭本地文件
			StringBuffer sb = new StringBuffer();
			sb.append(this.errorFunc).append("('").append(escapeJs(this.downloadCode)).append("','").append("文件" + escapeJs(this.fileName) + "下载失败，请稍后再试！');");
			plugin.sendJavascript(sb.toString());
			this.plugin.removeThread(downloadCode);
			if (nm != null) {
				nm.cancel(notification_id);
			}
			try {
				this.finishDownload();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Closes in the order stream, file, database. An exception from one close skips the closes
	 * after it.
	 */
	private void finishDownload() throws Exception{
		if (is != null) {
			is.close();
			is = null;
		}
		randomAccessFile.close();
		this.dao.closeDb();
	}

	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				out.append("\\\\");
			} else if (c == '\'') {
				out.append("\\'");
			} else if (c == '"') {
				out.append("\\\"");
			} else if (c == '\n') {
				out.append("\\n");
			} else if (c == '\r') {
				out.append("\\r");
			} else if (c == '<' || c == '>' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
	
	
	/**
	 * 停止下载
	 * 
	 * @param isStoped
	 */
	public void setIsStoped(Boolean isStoped) {
		// run() reads this flag before each read and stops after saving progress.
		this.isStoped = isStoped;
	}

	/**
	 * 取消下载
	 * 
	 * @param isCanceled
	 */
	public void setIsCanceled(Boolean isCanceled) {
		// The record is deleted and the database closed before the flag is set. The loop notices
		// the flag after its next write.
		this.dao.delete(this.fileUrl);
		this.dao.closeDb();
		this.isCanceled = isCanceled;
	}
	
	/**
	 * 关闭状态栏
	 */
	public void closeNotification(){
		// Uses the id taken from the download record in run().
		nm.cancel(notification_id);
	}
	
	/**
	 * 初始化文件
	 */
	private void init() throws Exception {
		// Sends a GET with a 5-second connect timeout, and getInputStream makes a failed
		// connection throw here. The Content-Length read here becomes the record's end position,
		// or -1 when the server did not send one.
		try {
			// 连接网络文件
			URL url = new URL(this.fileUrl);
			// 建立一个远程连接句柄，此时尚未真正连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置连接连接超时时间
			conn.setConnectTimeout(5 * 1000);
			// 设置请求方式
			conn.setRequestMethod("GET");

			// 连接失败或服务器返回错误时在此抛出, 不建立下载记录 (getContentLength 会吞掉这些错误)
			conn.getInputStream();
			// 根据响应获取文件大小
			this.fileSize = conn.getContentLength();

			// The file is created even when the size is unknown. Only a positive size pre-sizes it
			// with setLength, so later seeks land inside the file.
			File file = new File(this.savedFilePath + this.fileName);
			if (!file.exists()) {
				// 如果文件不存在，则在本地创建此文件
				file.createNewFile();
			}
			// 本地访问文件
			if (this.fileSize > 0) {
				RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
				accessFile.setLength(this.fileSize);
				accessFile.close();
			}
			// 关闭该链接
			conn.disconnect();

			// One record covers the whole file, from start 0 to fileSize with 0 bytes complete,
			// and its threadId is the download code.
			List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
			DownloadInfo info = new DownloadInfo();
			info.setCompeleteSize(0);
			info.setEndPos(this.fileSize);
			info.setStartPos(0);
			info.setUrl(this.fileUrl);
			info.setThreadId(this.downloadCode);
			infos.add(info);
			// 保存infos中的数据到数据库
			this.dao.saveInfos(infos);
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so the outer catch in run() reports the error, and no record is saved for a
			// failed request.
			throw e;
		}
	}
}
