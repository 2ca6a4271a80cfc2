/*
 * Manages APK downloads for a Cordova web page through one singleton that keeps four in-memory
 * queues keyed by app id: active, waiting, paused and waiting-for-network. Records are stored
 * through AppStoreDBHelper, and one DownloadThread streams a single file at a time. beginDownload
 * starts the oldest waiting entry whenever the active queue is empty, and the thread calls back
 * into beginDownload on success or error, so downloads run one after another. Each state change is
 * pushed to JavaScript by notifiyView. Network and package-change hooks move entries between
 * queues and recompute their states. getInstance must run first, because the static members use
 * plugin and asDB, which only the constructor sets.
 */
package cordova.plugins.appstore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import cordova.plugins.PluginUtils;
import cordova.plugins.http.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Java与JS衔接层
 * 
 */
public class AppStoreHelper {
	/**
	 * Computed once at class load. Each partial file here is named package name plus version code
	 * plus TEMPFILEFIX, and is renamed to .apk when it completes.
	 */
	private static final String STORAGE_PREPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/zt/download/";
	// 下载过程中临时文件后缀
	private static final String TEMPFILEFIX = ".ffapp";

	/**
	 * Set only by getInstance, and isInited tests it.
	 */
	private static AppStoreHelper asHelper; // 主插件控制类
	/**
	 * Created in the constructor. Static methods such as handleQs and notifWhenPackageChange
	 * dereference it, so they need the singleton to exist first.
	 */
	private static AppStoreDBHelper asDB;
	// 当前下载线程：暂停后又继续时，旧线程见此已换即停止
	private static volatile DownloadThread dlThread;
	/**
	 * 控制显示位置，包括： <br/>
	 * 配置 状态数值 含义 0 非应用管理器内 1 应用管理器内
	 * 
	 */
	public static int isInAppManager = 0;
	/**
	 * When true, notifications also call ffasDLAround with the full JSON of the download.
	 */
	public static boolean enteredAppManager = false;

	/**
	 * Supplies the activity for the package manager, intents and connectivity, and is the target
	 * of every script call.
	 */
	private static CordovaPlugin plugin; // 主插件

	// key appid，正在下载队列（同时只能有一个）
	private static final LinkedHashMap<String, AppDownload> downloadingQueue = new LinkedHashMap<String, AppDownload>(1);
	// key appid，等待下载队列
	private static final LinkedHashMap<String, AppDownload> toDownloadQueue = new LinkedHashMap<String, AppDownload>();
	// key appid，被暂停下载队列
	private static final LinkedHashMap<String, AppDownload> pauseDownloadQueue = new LinkedHashMap<String, AppDownload>();
	// key appid，等待网络队列（如果正在下载的话也放在此处），会在下次网络切换时询问用户是否继续下载
	private static final LinkedHashMap<String, AppDownload> waitForNetQueue = new LinkedHashMap<String, AppDownload>();

	public static boolean isInited() {
		return asHelper != null;
	}

	/**
	 * 获取单例
	 * 
	 * @return AppStoreHelper实例
	 */
	public static AppStoreHelper getInstance(CordovaPlugin plugin) {
		// The outer check skips locking once the singleton exists. The inner check stops two
		// racing callers from both constructing it.
		if (asHelper == null)
			synchronized (AppStoreHelper.class) {
				if (asHelper == null)
					asHelper = new AppStoreHelper(plugin);
			}
		return asHelper;

	}

	/**
	 * 初始化方法
	 * 
	 * @param plugin
	 */
	private AppStoreHelper(CordovaPlugin plugin) {
		// The download thread opens files in this directory with RandomAccessFile, so the
		// directory must exist first.
		File dir = new File(STORAGE_PREPATH);
		if (!dir.exists())
			dir.mkdirs();

		// The database helper is bound to the activity context.
		asDB = new AppStoreDBHelper(plugin.cordova.getActivity());

		isInAppManager = 0;
		AppStoreHelper.plugin = plugin;

		// 初始化时，将正在处理的下载置于未下载队列
		asDB.formateState();
		// Unfinished records are restored into the waiting queue in the order the database returns
		// them. Nothing starts here; a later beginDownload, for example from downloadContinue,
		// picks them up.
		List<AppDownload> ads = asDB.getAppUnDownloadedList();// 获取未下载完成的记录
		if (ads != null)
			for (AppDownload ad : ads) {
				// 未下载完又被手动删除的，已完成大小归零
				if (!ad.isFileExists()) {
					// A zero completeSize makes the thread seek to 0, send "Range: bytes=0-" and
					// read the total size from the server again.
					ad.setCompleteSize(0);
					asDB.updateInDL(ad);
				}
				// Every unfinished record goes to the waiting queue, including ones that were
				// paused before.
				toDownloadQueue.put(ad.getAppId(), ad);
			}
	}

	/**
	 * 安装app
	 * 
	 * @param appId
	 * @return
	 */
	public Result installApp(String appId) {
		// The record comes from the database rather than the queues, so finished downloads can be
		// installed. An unknown id yields "下载信息有误".
		return appInstall(asDB.getAppDownloadById(appId));
	}

	/**
	 * 安装应用
	 * 
	 * @param ad
	 * @return
	 */
	private Result appInstall(AppDownload ad) {
		Result result;
		// A blank or missing local path is treated like a missing record.
		if (ad != null && ad.getLocalPath() != null
				&& !"".equals(ad.getLocalPath().trim())) {
			String fpath = ad.getLocalPath();
			if (!ad.isFileExists())
				result = new Result(false, "下载文件已丢失");
			else {
				// ACTION_VIEW with the APK MIME type hands the file to the system installer.
				// NEW_TASK is needed because the intent may be started from the download thread's
				// context.
				Intent installintent = new Intent(Intent.ACTION_VIEW);
				installintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installintent.setDataAndType(Uri.fromFile(new File(fpath)),
						"application/vnd.android.package-archive");
				plugin.cordova.getActivity().startActivity(installintent);
				// Success only means the intent was sent, not that the install finished.
				result = new Result(true);
			}
		} else
			result = new Result(false, "下载信息有误");
		return result;
	}

	public Result downloadContinue() {
		// Passing null makes beginDownload take the oldest waiting entry. It does nothing if a
		// download is active or nothing is waiting.
		beginDownload(null);
		return new Result(true);
	}

	/**
	 * 下载应用
	 * 
	 * @param ad
	 */
	public Result downloadApp(AppDownload ad) {
		Result result;
		// Only when the database accepts the record is it queued and a start event (type 1)
		// reported. Otherwise the call returns false.
		if (ad != null && asDB.addAppDownload(ad)) {
			beginDownload(ad);
			insertCode(1, ad.getAppId());
			result = new Result(true);
		} else
			result = new Result(false);
		return result;
	}

	/**
	 * 暂停下载
	 * 
	 * @param appId
	 */
	public Result pauseDownloadApp(String appId) {
		// For the active app, stopThread moves it to the paused queue with state 3 and starts the
		// next one. The running thread leaves its loop because its state is no longer 1. A waiting
		// app is moved straight to the paused queue. For an app in neither queue, get returns null
		// and notifiyView ignores it.
		if (downloadingQueue.containsKey(appId))
			// 停止正在进行的下载，移入暂停队列
			stopThread();
		else if (toDownloadQueue.containsKey(appId))
			// 如果该应用正在等待下载队列中
			moveDLApp(toDownloadQueue, pauseDownloadQueue, appId);
		// 通知View层
		notifiyView(pauseDownloadQueue.get(appId));
		return new Result(true);
	}

	/**
	 * 继续下载
	 * 
	 * @param appId
	 */
	public Result continueDownloadApp(String appId) {
		// Only paused entries resume. beginDownload runs the entry now, or queues it with state 2
		// if another download is active. The thread then resumes from completeSize.
		if (pauseDownloadQueue.containsKey(appId)) {
			AppDownload ad = pauseDownloadQueue.remove(appId);
			beginDownload(ad);
		}
		return new Result(true);
	}

	/**
	 * 删除
	 * 
	 * @param appId
	 */
	public Result deleteDownload(String appId) {
		// The queues are cleared first, which stops the active download and starts the next one,
		// before the file and record are removed. The state-0 notification also makes JS call
		// notiAppListHasChanged.
		deleteFormQueue(appId);
		AppDownload ad = asDB.getAppDownloadById(appId);
		if (ad != null) {
			String path = ad.getLocalPath();
			if (ad.isFileExists())
				new File(path).delete();
			asDB.deleteAppDownload(appId);
			ad.setState(0);
			notifiyView(ad);
		}
		return new Result(true);
	}

	/**
	 * HTML5需要顺序的下载队列时的方法
	 * 
	 * @return
	 */
	public JSONArray getDownloadQueue() {
		// Order is active, then waiting, then paused. Entries in the waiting-for-network queue are
		// not included.
		JSONArray json = new JSONArray();
		queueToJsonArr(json, downloadingQueue);
		queueToJsonArr(json, toDownloadQueue);
		queueToJsonArr(json, pauseDownloadQueue);
		return json;
	}

	/**
	 * 队列展开为JSONArray，作为getDownloadQueue获取方法
	 * 
	 * @param json
	 * @param queue
	 */
	private void queueToJsonArr(JSONArray json,
			LinkedHashMap<String, AppDownload> queue) {
		for (AppDownload ad : queue.values()) {
			json.put(ad.getMyJSON());
		}
	}

	/**
	 * 同步应用信息，校验包名|||版本号提交，返回各应用状态 校验状态使用得到JSON方式返回
	 * 
	 * @param _pkg_vcs
	 * @return
	 */
	public JSONArray syncAppInfo(String _pkg_vcs) {
		// Null or blank input returns null, not an empty array.
		JSONArray jsonArray = null;

		if (_pkg_vcs != null && !"".equals(_pkg_vcs.trim())) {
			// The input looks like "pkg|||12,pkg2|||3". One state is returned per entry, in the
			// same order.
			String[] pkg_vcs = _pkg_vcs.split(",");
			jsonArray = new JSONArray();
			for (String pkg_vc : pkg_vcs) {
				jsonArray.put(getLocalAppState(pkg_vc));
			}
		}

		return jsonArray;
	}

	/**
	 * 检验应用状态，判断|| 比较版本
	 * 
	 * @param pkg_vc
	 * @return
	 */
	private int getLocalAppState(String pkg_vc) {
		// Each entry must contain "|||", or pv[1] throws ArrayIndexOutOfBoundsException.
		String[] pv = pkg_vc.split("\\|\\|\\|");
		String pkg = pv[0];
		String versionCode = pv[1];

		int state = 0;

		// 检验是否在下载列表内
		AppDownload ad = asDB.getAppDownloadByPkg(pkg);

		if (ad != null) {
			// An app still in a download queue reports its queue state: 1, 2 or 3.
			if (ad.isInDLQueue())
				// 在队列中取队列中保存的状态
				state = ad.getState();
			else {
				// 已下载完但未安装取下载保存状态，其它取安装状态
				int vInServer = 0;
				int vInstall = 0;
				int vDled = 0;

				// A downloaded version counts only for a completed record (state 4) whose file
				// still exists.
				if (ad.getState() == 4 && ad.isFileExists())
					vDled = ad.getVersionCode();

				Result r = isPkgInstalled(pkg);
				try {
					// A non-numeric server version leaves vInServer at 0.
					vInServer = Integer.valueOf(versionCode);
				} catch (NumberFormatException e) {
				}
				if (r.state)
					vInstall = Integer.valueOf((r.result) + "");
				// Worked examples: installed 10, downloaded 12, server 12 gives 4; installed 10,
				// nothing downloaded, server 12 gives 6; installed 12, server 12 gives 5; not
				// installed, downloaded 12, server 12 gives 4.
				if (vInstall != 0) {
					if (vDled > vInstall)
						state = (vDled >= vInServer) ? 4 : 6;
					else if (vInstall < vInServer)
						state = 6;
					else
						state = 5;
				} else
					state = (vDled >= vInServer) ? 4 : 6;

				// With no usable download and server version 0, the >= test would claim state 4,
				// so the state is reset to 0.
				if (vDled == 0 && state == 4)
					state = 0;
			}

		} else {
			// With no record, the only outcomes are 5 (installed) or 0.
			Result r = isPkgInstalled(pkg);
			if (r.state)
				state = 5;
		}

		return state;
	}

	/**
	 * 获取未下载应用列表，findDetail 为true时，查询所有位详细信息|为false时，只返回未下载数量
	 * 
	 * @return
	 */
	public JSONArray getAppUnDownloadedList(boolean findDetail) {
		JSONArray jsonArray = null;
		// An empty waiting queue returns null in both modes, not an empty array or a count of 0.
		if (!toDownloadQueue.isEmpty()) {
			jsonArray = new JSONArray();
			if (findDetail) {
				for (AppDownload ad : toDownloadQueue.values()) {
					jsonArray.put(ad.getMyJSON());
				}
			} else {
				// Count mode returns a one-element array that holds the queue size.
				jsonArray.put(toDownloadQueue.size());
			}
		}
		return jsonArray;
	}

	/**
	 * 获取已下载应用列表
	 * 
	 * @return
	 */
	public JSONArray getDownloadedList() {
		JSONArray jsonArray = null;
		// Records whose file has vanished are deleted from the database as a side effect. State 5
		// for installed packages is set only on the returned JSON object and is not stored.
		List<AppDownload> ads = asDB.getAppDownloadedList();
		if (ads != null) {
			jsonArray = new JSONArray();
			Result r;
			for (AppDownload ad : ads) {
				if (ad.isFileExists()) {
					r = isPkgInstalled(ad.getAppPackageName());
					if (r.state)
						ad.setState(5);
					jsonArray.put(ad.getMyJSON());
				} else
					asDB.deleteAppDownload(ad.getAppId());
			}
		}
		return jsonArray;

	}

	/**
	 * 获取用户手机中不在下载队列的应用
	 * 
	 * @return xxx|||11,xxx1|||12
	 */
	public String getAllUserApp() {

		// Output looks like "a|||11,b|||12," with a trailing comma, which matches the syncAppInfo
		// input format. Apps already in the download records are skipped. The result is an empty
		// string when no app qualifies.
		StringBuilder sb = new StringBuilder();
		for (AppInfo ai : getAllApps()) {
			if (!asDB.isInDlQueue(ai.packageName))
				sb.append(ai.packageName).append("|||")
						.append(ai.versionCode).append(",");
		}

		return (sb + "");
	}

	/**
	 * 获取用户手机应用数据
	 * 
	 * @return
	 */
	public List<AppInfo> getAllApps() {
		PackageManager packageManager = plugin.cordova.getActivity()
				.getPackageManager();
		List<AppInfo> list = new ArrayList<AppInfo>();
		// GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their data.
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		boolean isUserApp;
		for (PackageInfo info : packageInfos) {
			ApplicationInfo appInfo = info.applicationInfo;
			// Updated system apps count as user apps; untouched system apps are excluded.
			if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
				// 更新过的系统应用算作用户应用
				isUserApp = true;
			else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				// 不是系统应用算作用户应用
				isUserApp = true;
			else
				isUserApp = false;
			if (isUserApp) {
				// logo, isSystemApp and codesize keep their default values.
				AppInfo myAppInfo = new AppInfo();
				String packageName = info.packageName;
				String appName = appInfo.loadLabel(packageManager).toString();
				myAppInfo.packageName = packageName;
				myAppInfo.appName = appName;
				myAppInfo.versionName = info.versionName;
				myAppInfo.versionCode = info.versionCode;
				list.add(myAppInfo);
			}
		}

		return list;
	}

	/**
	 * 判断应用是否已安装
	 * 
	 * @param pkgName
	 * @return state为true标识已安装，result为已安装版本号
	 */
	private static Result isPkgInstalled(String pkgName) {
		PackageInfo packageInfo;
		try {
			// Only versionCode is read. A package that is not found gives state false and a null
			// result.
			packageInfo = plugin.cordova.getActivity().getPackageManager()
					.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		Result r = new Result(packageInfo != null);
		// The version code is boxed as an Integer, and callers parse it back through its string
		// form.
		if (packageInfo != null)
			r.result = packageInfo.versionCode;
		return r;
	}

	/**
	 * 开始下载线程<br/>
	 * <p>
	 * 1 如果传下下载对象，直接开始<br/>
	 * 2 不传下下载对象，取队列中第一个下载当前队列为空，直接返回<br/>
	 * 3 如果正在下载中，则插入等待下载区<br/>
	 * </p>
	 * 
	 * @param ad
	 *            可以为null
	 */
	private void beginDownload(AppDownload ad) {
		// The network type at the moment a download starts decides whether streamed bytes count as
		// mobile traffic. The value 0 equals ConnectivityManager.TYPE_MOBILE.
		lastNetType = getCurNetType();
		// The active queue holds at most one entry, and this check is what enforces that.
		if (downloadingQueue.isEmpty()) {
			if (ad == null) {
				ad = getFirstOne(toDownloadQueue);
				if (ad != null)
					toDownloadQueue.remove(ad.getAppId());
			}

			if (ad == null)
				return;
			ad.setState(1);// 直接开启线程
			downloadingQueue.put(ad.getAppId(), ad);
			// The volatile dlThread is replaced before start, so any older thread sees dlThread !=
			// this and leaves its read loop.
			dlThread = new DownloadThread(ad);
			dlThread.start();
		} else if (ad != null) {
			ad.setState(2);// 放入等待下载队列
			toDownloadQueue.put(ad.getAppId(), ad);
			asDB.updateAppDownloadState(ad);
		}
		// If nothing started and ad is still null, notifiyView does nothing.
		notifiyView(ad);

	}

	/**
	 * 清除已下载应用
	 */
	public void clearDownloaded() {
		// Each completed record is deleted in turn through deleteDownload, which also removes its
		// file.
		List<AppDownload> as = asDB.getAppDownloadedList();
		for (AppDownload ad : as) {
			deleteDownload(ad.getAppId());
		}
	}

	// ===================下载相关==================//
	/**
	 * 下载线程类
	 * 
	 */
	class DownloadThread extends Thread {
		AppDownload ad;
		/**
		 * Bytes since the last progress push. For example, 49152 bytes gives a dlSpeed of 48.
		 */
		int curDLsize; // 本次传输流量
		long lastNotiTime = SystemClock.elapsedRealtime(); // 上次通知时间

		public DownloadThread(AppDownload ad) {
			super("TYSH_FreeFlowAppDownloadThread_" + ad.getAppName());
			this.ad = ad;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile openedFile = null;
			InputStream is = null;
			try {
				// 已完成字节数
				Integer compeleteSize = ad.getCompleteSize();
				// 下载文件路径
				String fileName = ad.getAppPackageName() + ad.getVersionCode()
						+ TEMPFILEFIX;
				// The path depends only on package and version, so a resumed download reopens the
				// same partial file.
				String localPath = STORAGE_PREPATH + fileName;
				ad.setLocalPath(localPath);

				// 获取当前文件
				openedFile = new RandomAccessFile(localPath, "rwd");
				// Seeking to the completed size makes the new bytes follow the existing ones. Mode
				// "rwd" writes file content to storage synchronously.
				openedFile.seek(compeleteSize);

				// 连接对象
				URL url = new URL(ad.getDownloadUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(9 * 1000);
				conn.setRequestMethod("GET");
				// The Range header asks the server for the remaining bytes only, from
				// compeleteSize to the end.
				conn.setRequestProperty("Range", "bytes=" + compeleteSize + "-");
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Referer", ad.getDownloadUrl());
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("User-Agent",
						"FFAS_TYSH_UA");
				conn.setRequestProperty("Connection", "Keep-Alive");
				// 按照不压缩包下载
				conn.setRequestProperty("Accept-Encoding", "identity");

				conn.connect();

				// 文件总大小
				Integer size = ad.getSize();
				// The stored total is kept when resuming, because the content length would then
				// cover only the remainder. For example, with a total of 1000 and 400 done, the
				// server reports 600, and keeping 1000 lets the count finish at 1000.
				if (size == 0 || compeleteSize == 0) {
					size = conn.getContentLength();
					ad.setSize(size);
				}
				// 服务器未给出文件大小时为-1，同样无法判断是否下载完成
				if (size <= 0) {
					// Type 0 is the fatal path: the record is deleted and the state set to -1.
					errorHandler(0);
					return;
				}

				// The loop below runs only while the state is 1.
				ad.setState(1);
				updateBeforeDL();
				is = conn.getInputStream();
				byte[] buffer = new byte[1024 * 16];
				int length;
				// The loop ends on end of stream, when a pause or stopAll changes the state away
				// from 1, or when a newer thread has replaced this one.
				while ((length = is.read(buffer)) != -1 && 1 == ad.getState() && dlThread == this) {
					openedFile.write(buffer, 0, length);
					// Mobile bytes build up here until notifiyView reports and resets them.
					if (lastNetType == 0)
						usedMobileFLow += length;
					curDLsize += length;
					compeleteSize += length;
					ad.setCompleteSize(compeleteSize);
					// The download is complete once the written bytes reach the total size.
					boolean isAllComplete = (compeleteSize >= size) ? true
							: false;
					ad.setState(isAllComplete ? 4 : ad.getState());
					updateInDL();

					if (isAllComplete) {
						updateAfterDLSuc();
						break;
					}
				}
			} catch (FileNotFoundException e) {
				// RandomAccessFile, or an HTTP 404 from HttpURLConnection, both end here and are
				// treated as fatal.
				errorHandler(0);
				e.printStackTrace();
			} catch (Exception e) {
				// Timeouts and other I/O errors take the recoverable path, which pauses the
				// download.
				errorHandler(1);
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
					openedFile.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void errorHandler(int type) {
			// deleteDownload stops this active entry, starts the next one and removes the record.
			// The later beginDownload(null) then finds the active queue busy or empty of
			// candidates. The failure is reported as event type 2.
			if (type == 0) {
				deleteDownload(ad.getAppId());
				ad.setState(-1);
				notifiyView(ad);
				beginDownload(null);
				// 下载失败统计
				insertCode(2, ad.getAppId());
			} else if (dlThread == this && downloadingQueue.containsKey(ad.getAppId())) {
				// 网络出错或超时：移入暂停队列（可继续下载），开始下一个
				moveDLApp(downloadingQueue, pauseDownloadQueue, ad.getAppId());
				// The entry now has state 3 and can be resumed from its saved completeSize. It is
				// moved only if this thread is still current and the entry is still active.
				notifiyView(ad);
				beginDownload(null);
			}
		}

		/**
		 * 开始之前更新
		 */
		private void updateBeforeDL() {
			// The record is stored before streaming starts, and the UI is told the download is now
			// running.
			asDB.updateBeforeDL(ad);
			notifiyView(ad);
			if (enteredAppManager) {
				// JSONObject.quote turns the JSON text into a JavaScript string literal.
				PluginUtils.exeuteScript(plugin, "ffasDLAround("
						+ JSONObject.quote(String.valueOf(ad.getMyJSON())) + ", 1)");
			}
		}

		/**
		 * 传输中更新数据库<br/>
		 * <p>
		 * 距上次通知超过210毫秒时更新数据库，在应用管理器内时通知下载进度<br/>
		 * </p>
		 */
		private void updateInDL() {
			// Database writes and progress pushes are throttled to once every 210 ms or more, not
			// once per 16 KB chunk.
			if (SystemClock.elapsedRealtime() - lastNotiTime > 210) {
				asDB.updateInDL(ad);
				if (isInAppManager == 1) {
					ad.setDlSpeed(curDLsize / 1024);
					// Builds a JavaScript object literal whose values are all single-quoted
					// strings.
					StringBuffer info = new StringBuffer();
					info.append("{completeSize :'")
							.append(ad.getDownloadSizeStr())
							.append("',")
							.append("dlSpeed :'")
							.append(ad.getDlSpeed())
							.append("'")
							.append(",")
							.append("completePercent :'")
							.append(ad.getCompletePercent()).append("'}");
					PluginUtils.exeuteScript(plugin, "ffasShowDLInfo("
							+ JSONObject.quote(ad.getAppId()) + ", " + info + ")");
				}
				lastNotiTime = SystemClock.elapsedRealtime();
				// Resetting the byte count starts the next speed window.
				curDLsize = 0;
			}
		}

		private void updateAfterDLSuc() {
			// 下载完成后，将临时文件改名为apk并更新真实路径及相应信息
			String oldPath = ad.getLocalPath();
			File f = new File(oldPath);
			if (f != null && f.exists()) {
				// The regex is anchored at the end, and the backslash escapes the dot of the
				// suffix. For example, com.a12.ffapp becomes com.a12.apk.
				String apkPath = oldPath.replaceFirst("\\" + TEMPFILEFIX + "$",
						".apk");
				f.renameTo(new File(apkPath));
				ad.setLocalPath(apkPath);
				ad.setState(4);
				asDB.updateAfterDLSuc(ad);
				notifiyView(ad);
				// 开始自动安装
				appInstall(ad);
				// The active slot is freed only after the install intent is sent, so the
				// beginDownload below can start the next waiting entry.
				downloadingQueue.remove(ad.getAppId());
				// 下载成功
				insertCode(0, ad.getAppId());
				if (enteredAppManager) {
					PluginUtils.exeuteScript(plugin, "ffasDLAround("
							+ JSONObject.quote(String.valueOf(ad.getMyJSON())) + ", 4)");
				}
			}
			beginDownload(null);
		}

	}

	// ===================状态管理===================//
	@SuppressWarnings("rawtypes")
	private static AppDownload getFirstOne(
			LinkedHashMap<String, AppDownload> downloadQueue) {
		// LinkedHashMap keeps insertion order, so this returns the oldest entry, or null when the
		// queue is empty.
		AppDownload value = null;
		Map.Entry entry;
		Iterator iterator = downloadQueue.entrySet().iterator();
		if (iterator.hasNext()) {
			entry = (Map.Entry) iterator.next();
			value = (AppDownload) entry.getValue();
		}
		return value;
	}

	/**
	 * 移动队列
	 * 
	 * @param from
	 * @param to
	 * @param appId
	 */
	static void moveDLApp(LinkedHashMap<String, AppDownload> from,
			LinkedHashMap<String, AppDownload> to, String appId) {
		AppDownload ad = from.get(appId);
		if (ad != null) {
			// The state follows the target queue: 2 for waiting, 3 for paused, and 1 for any other
			// queue.
			int state = 1;
			if (to == toDownloadQueue)
				state = 2;
			else if (to == pauseDownloadQueue)
				state = 3;
			ad.setState(state);
			// The new state is stored before the entry changes maps.
			asDB.updateAppDownloadState(ad);
			from.remove(appId);
			to.put(appId, ad);
		}
	}

	/**
	 * 停止正在传输的线程
	 */
	void stopThread() {
		// The active entry becomes paused with state 3, and the running thread exits on its next
		// read. The next waiting entry starts even when nothing was active.
		if (!downloadingQueue.isEmpty()) {
			AppDownload ad = getFirstOne(downloadingQueue);
			if (ad != null)
				moveDLApp(downloadingQueue, pauseDownloadQueue, ad.getAppId());
		}
		beginDownload(null);
	}

	/**
	 * 在队列中删除任务
	 * 
	 * @param appId
	 */
	void deleteFormQueue(String appId) {
		if (downloadingQueue.containsKey(appId)) {
			stopThread();
		}
		// 2 等待下载
		toDownloadQueue.remove(appId);
		// 3 被暂停下载
		pauseDownloadQueue.remove(appId);
	}

	/**
	 * 通知view层
	 */
	public static void notifiyView(AppDownload ad) {
		// A null download is ignored. Every other state change sends ffasUpdateAppState, and JS
		// receives null as the info unless the state is -1.
		if (ad != null) {
			int state = ad.getState();
			String appId = ad.getAppId();
			String info = null;
			if (state == -1)
				info = JSONObject.quote(ad.getAppName() + "应用已下架");
			if (state == 0)
				PluginUtils.exeuteScript(plugin,
						"notiAppListHasChanged()");
			// The mobile byte count goes out with every notification and is reset only when the
			// last network type was mobile.
			PluginUtils.exeuteScript(plugin, "ffasUpdateAppState(" + JSONObject.quote(appId)
					+ ", " + state + ", " + info + ", " + usedMobileFLow + ")");
			if (lastNetType == 0)
				usedMobileFLow = 0;
			if (enteredAppManager) {
				PluginUtils.exeuteScript(plugin, "ffasDLAround("
						+ JSONObject.quote(String.valueOf(ad.getMyJSON())) + ", " + state + ")");
			}
		}
	}

	/**
	 * 统计代码
	 * 
	 * @param type
	 * @param appId
	 */
	private void insertCode(int type, String appId) {
		final String at = "" + type;
		// Runs on a throwaway thread so the network post does not block the caller; failures are
		// only printed. Types: 0 success, 1 start, 2 failure.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpUtil.postRequest(
							"http://203.0.113.27/ffas-service/freeFlowApp/recordForAppStati",
							"30000",
							"appid=" + appId + ";actiontype=" + at, true, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The general return value: state is success or failure, msg is the reason for failure, and
	 * result carries an extra value such as an installed version code.
	 */
	static class Result {
		boolean state;
		String msg;
		Object result;

		Result(boolean state) {
			this.state = state;
		}

		Result(boolean state, String msg) {
			this.state = state;
			this.msg = msg;
		}

		Result(boolean state, String msg, Object result) {
			this.state = state;
			this.msg = msg;
			this.result = result;
		}

	}

	class AppInfo {
		String appName; // 应用名称
		String packageName; // 包名
		public String versionName; // 版本名称
		Drawable logo; // logo图片
		boolean isSystemApp;
		public int versionCode; // 版本号
		long codesize;
	}

	// ==================状态通知====================//

	public static int getCurNetType() {
		// Returns the ConnectivityManager type of the active network, or NET_NONE when there is no
		// plugin or no available network.
		if (plugin != null) {
			// 获取系统的网络服务
			ConnectivityManager connectMgr = (ConnectivityManager) plugin.cordova
					.getActivity().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectMgr.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				return info.getType();
			}
		}
		return NET_NONE;
	}

	public static final int NET_MOBILE = ConnectivityManager.TYPE_MOBILE;
	public static final int NET_WIFI = ConnectivityManager.TYPE_WIFI;
	public static final int NET_NONE = -1;
	/**
	 * Updated by beginDownload and notifWhenNetChange, and read by the thread and notifiyView.
	 */
	private static int lastNetType = NET_NONE;
	private static int usedMobileFLow = 0; // 使用移动流量

	/**
	 * Waiting entries go into the waiting-for-network queue first and the active entry after them.
	 * The active entry gets state 3 so its thread stops, then every held entry is set to 2 and
	 * notified. These states are not written to the database.
	 */
	public static void stopAll() {
		// 将等待下载队列装入等待网络队列
		waitForNetQueue.putAll(toDownloadQueue);
		toDownloadQueue.clear();
		if (!downloadingQueue.isEmpty()) {
			getFirstOne(downloadingQueue).setState(3);
			waitForNetQueue.putAll(downloadingQueue);
			downloadingQueue.clear();
		}
		// 处理等待网络队列
		for (AppDownload ad : waitForNetQueue.values()) {
			ad.setState(2);
			notifiyView(ad);
		}
	}

	/**
	 * 监听网络切换
	 */
	public static void notifWhenNetChange() {
		// Network changes are handled only while some download is active, waiting or held for the
		// network.
		boolean toShowTip = (downloadingQueue.isEmpty()
				&& toDownloadQueue.isEmpty() && waitForNetQueue.isEmpty()) ? false
				: true;

		if (toShowTip) {
			int curNetType = getCurNetType();
			if (lastNetType != curNetType) {
				String showType = "noNetwork";
				// Losing the network holds every download and shows the noNetwork tip.
				if (curNetType == NET_NONE) {
					stopAll();
				} else if (lastNetType == NET_MOBILE && curNetType == NET_WIFI) {
					// 移动网络切换到wifi网络
					showType = "mobileToWifi";
				} else {
					// Covers no network to mobile or Wi-Fi, and Wi-Fi to mobile. Held entries
					// return to the waiting queue with state 2 but do not start: JS shows the tip,
					// then downloadContinue resumes them or notDLContinue pauses them.
					if (lastNetType == NET_NONE) {
						// 从无网络到移动网络或wifi
						if (curNetType == NET_MOBILE) {
							showType = "netNoneToMobile";
						} else if (curNetType == NET_WIFI) {
							showType = "netNoneToWifi";
						}
					} else if (lastNetType == NET_WIFI
							&& curNetType == NET_MOBILE) {
						stopAll();
						showType = "wifiToMobile";
					}
					handleQs(waitForNetQueue, toDownloadQueue, 2);
				}
				// 通知JS
				PluginUtils.exeuteScript(plugin, "ffasShowTip('" + showType
						+ "')");
				// Stored so the next change, and the traffic counting, compare against this type.
				lastNetType = curNetType;
			}
		}

	}

	/**
	 * Declining to continue moves every waiting entry to the paused queue with state 3.
	 */
	public void notDLContinue() {
		handleQs(toDownloadQueue, pauseDownloadQueue, 3);
	}

	/**
	 * 队列操作
	 * 
	 * @param from
	 * @param to
	 */
	private static void handleQs(LinkedHashMap<String, AppDownload> from,
			LinkedHashMap<String, AppDownload> to, int state) {
		// Every entry in the target gets the new state, including entries it already held, and
		// each is stored and notified before the source is cleared.
		to.putAll(from);
		for (AppDownload ad : to.values()) {
			ad.setState(state);
			asDB.updateAppDownloadState(ad);
			notifiyView(ad);
		}
		from.clear();
	}

	/**
	 * 启动应用；
	 * 
	 * @param pkg
	 */
	public void openApp(String pkg) {
		PackageManager pm = plugin.cordova.getActivity().getPackageManager();
		// A package with no launcher activity returns null and is silently skipped.
		Intent myIntent = pm.getLaunchIntentForPackage(pkg);
		if (myIntent != null)
			plugin.cordova.getActivity().startActivity(myIntent);
	}

	/**
	 * 包名更改通知
	 * 
	 * @param pkg 应用包名
	 * @param isAppRemove true删除 false增加
	 */
	public static void notifWhenPackageChange(String pkg, boolean isAppRemove) {
		// 首先查看数据库中是否存在此应用的记录
		AppDownload ad = asDB.getAppDownloadByPkg(pkg);
		// Packages with no download record only get the list-changed call below.
		if (ad != null) {
			int state = 0;
			boolean isNotInDl = !ad.isInDLQueue();
			// After removal, an entry not in a queue shows 4 if its APK file remains, otherwise 0.
			// An entry still queued is reported as 0.
			if (isAppRemove) {
				// 不在下载队列且安装包仍在时为已下载状态
				if (isNotInDl)
					state = ad.isFileExists() ? 4 : 0;

			} else {
				// After an install, the state is 5, or 6 when the installed version is below the
				// record's version. For example, record 12 and installed 10 give 6.
				if (isNotInDl) {
					state = 5;
					Result r = isPkgInstalled(pkg);
					if (r.state) {
						int vnew = Integer.valueOf(r.result + "");
						if (vnew < ad.getVersionCode())
							state = 6;
					}

				}
			}

			ad.setState(state);
			notifiyView(ad);

		}
		// Any install while the manager page was opened also refreshes the JS app list.
		if (!isAppRemove && enteredAppManager) {
			PluginUtils.exeuteScript(plugin,
					"notiAppListHasChanged()");
		}
	}
}
