/*
 * Main Cordova activity: on creation it reads today's welcome image path and a stored `copyassets`
 * flag from a local SQLite database. It loads the start page from the app's data directory when
 * that flag equals the installed version name, and from the bundled assets otherwise. It then
 * builds the handlers that plugins reach through the interface getters, posts an ongoing
 * notification, and saves push-notification extras for the page to read. It also routes page loads
 * through an analytics client. Teardown cancels the notification and running downloads, destroys
 * the web view and ends the process.
 */
package com.ralviria.ZTMobile;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import cordova.plugins.io.sqlc.DBHelper;

import com.fenreren.tianyi.R;
import com.fenreren.tianyi.plugin.westbridge.WbPlugin;
import com.igexin.sdk.PushManager;
import com.zendetro.jszx.GlobalApplication;
import com.zendetro.mobile.download.DownloadActivity;
import com.zendetro.mobile.download.DownloadPlugin;
import com.zendetro.mobile.download.DownloadThread;
import com.zendetro.mobile.plugin.DownloadHandler;
import com.zendetro.mobile.plugin.PluginMgrActivity;
import com.zendetro.mobile.plugins.sharing.YXSharingHandler;
import com.zendetro.mobile.plugins.sharing.YxSharingActivityInterface;
import com.zendetro.mobile.util.ContactActivity;
import com.zendetro.mobile.util.ContactHandler;
import com.zendetro.pushmessage.android.PushMessageService;
import com.tencent.tauth.Tencent;
import com.wbtech.ums.UmsAgent;

import cordova.main.KeyBoardHandler;
import cordova.main.KeyboardActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.DroidGap;
import org.apache.cordova.api.CordovaInterface;

public class ZTMobileActivity extends DroidGap implements PluginMgrActivity,
				ContactActivity , KeyboardActivity, YxSharingActivityInterface{
	private static final String TAG = "ZTMobileActivity";
	private DownloadHandler downloadHandler;
	private ContactHandler contactHandler;
	private KeyBoardHandler keyBoardHandler;
	private YXSharingHandler yxSharingHandler;
	/**
	 * Set in onCreate and cleared first thing in onDestroy, so getMainActivity returns null before
	 * creation and during teardown.
	 */
	private static DroidGap mainActivity;
	
	/**
	 * Shared by both database attempts in onCreate; the finally block closes and nulls both on
	 * every path.
	 */
	private SQLiteDatabase myDb;
	private Cursor myCursor;
	private String dbName;
	NotificationManager nm = null;
	
    public static Tencent mTencent;
    
	@SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the DroidGap web view (appView) before loadUrl, initWebBridgeTool or onDestroy
        // touch it.
        super.init();
        mainActivity = this;
        String welPath = null;
        dbName = "/data/data/com.fenreren.tianyi/app_database/file__0/0000000000000001.db";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currDate = new Date();
        // The zero-padded yyyy-MM-dd text sorts the same way as the dates it names, so the string
        // comparison in the query works when startDate and endDate are stored in that format.
        String queryDate = sdf.format(currDate);
        String sql = "select * from welcomeimage where startDate<=? and endDate>=?";
        String[] params = new String[]{queryDate,queryDate};
        String copyassets = "";
        String initPath;
        try {
	        if (myDb == null) {
	        	myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
	        }
	        // Matches rows whose inclusive date range contains today.
	        myCursor = myDb.rawQuery(sql, params);
	        if(myCursor.moveToFirst()) {
	        	int colCount = myCursor.getColumnCount();
	        	// Every matching row is visited and welPath is overwritten each time, so the last
	        	// row returned wins; the inner break only leaves the column loop.
	        	do {
		        	for (int i = 0; i < colCount; i++) {
		        		String key = myCursor.getColumnName(i);
						String value = myCursor.getString(i);
						if(key.equals("welPath")) {
							welPath = value;
							break;
						}
		        	}
	        	} while(myCursor.moveToNext());
	        }
	        myCursor.close();
	        myCursor = null;
        	sql = "select * from appset where setkey = 'copyassets'";
        	myCursor = myDb.rawQuery(sql, null);
        	// With no appset row, copyassets stays empty and the asset page is chosen later.
        	if (myCursor.moveToFirst()) {
        		copyassets = myCursor.getString(myCursor.getColumnIndex("setflag"));
        	}
        } catch (Exception e) {
        	// fall back to the database opened through DBHelper
        	try {
        		if (myDb == null) {
					myDb = new DBHelper(getApplicationContext()).getWritableDatabase();
				}
        		sql = "select * from welcomeimage where startDate<=? and endDate>=?";
        		myCursor = myDb.rawQuery(sql, params);
        		if(myCursor.moveToFirst()) {
        			int colCount = myCursor.getColumnCount();
        			do {
        				for (int i = 0; i < colCount; i++) {
        					String key = myCursor.getColumnName(i);
        					String value = myCursor.getString(i);
        					if(key.equals("welPath")) {
        						welPath = value;
        						break;
        					}
        				}
        			} while(myCursor.moveToNext());
        		}
        		myCursor.close();
        		myCursor = null;
        		sql = "select * from appset where setkey = 'copyassets'";
        		myCursor = myDb.rawQuery(sql, null);
        		if (myCursor.moveToFirst()) {
        			copyassets = myCursor.getString(myCursor.getColumnIndex("setflag"));
        		}
        	} catch (Exception ex) {
        	}
        } finally {
        	if(myCursor != null){
        		myCursor.close();
        		myCursor = null;
        	}
        	if(myDb!=null && myDb.isOpen()){
            	myDb.close();
            	myDb = null;
            }
        }
        // If the package lookup fails, version stays empty, and an empty copyassets then equals
        // it.
        String version = "";
        PackageManager packageManager = getPackageManager();
        try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        }
        // Only an exact match between setflag and versionName selects the data-directory copy; any
        // other value, including empty, selects the bundled asset.
        if(version.equals(copyassets)){
        	initPath = "file:///data/data/com.fenreren.tianyi/www/pages/zt/tyshLoad.html";
        } else {
        	initPath = "file:///android_asset/www/pages/zt/tyshLoad.html";
        }
		Log.d("Web Console", version+","+copyassets+","+initPath);
        // Filled before the first page loads, so name lookups made from then on find the resource
        // ids.
        initResourceMap();
        
        // No welcome image is valid today, so the built-in splash drawable is shown instead.
        if (welPath == null) {
        	super.setIntegerProperty("splashscreen", R.drawable.welcome);
        	super.loadUrl(initPath, 30000);
        }
        else {
        	super.setIntegerProperty("loadUrlTimeoutValue", 10000);
        	super.loadUrl(initPath, 30000, welPath);
        }
        // Created after loadUrl; the getters return null until this point.
        downloadHandler = new DownloadHandler(this);
        contactHandler = new ContactHandler(this);
        keyBoardHandler = new KeyBoardHandler(this);
        yxSharingHandler = new YXSharingHandler();
        nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Notification n = new Notification(R.drawable.icon , "天翼生活正在运行中...", System.currentTimeMillis());
        // Ongoing flag keeps the notification in place until onDestroy cancels it by the same id,
        // R.string.app_name.
        n.flags = Notification.FLAG_ONGOING_EVENT;

        Intent i = getIntent();
        // Tapping the notification re-sends the intent that started this activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(this , "天翼生活" , "查话费、交话费、办业务、装宽带、买手机" , contentIntent);

        nm.notify(R.string.app_name, n);
        
        Intent intent = getIntent();
        if(intent != null) {
        	String notificationUri = intent.getStringExtra("uri");
        	String sender = intent.getStringExtra("sender");
        	// Defaults to 1 when the extra is absent.
        	Integer cnt = intent.getIntExtra("cnt", 1);
        	// Extras are stored only when a uri is present, and sender may be null then.
        	if(notificationUri != null) {
    			SharedPreferences sp = this.getSharedPreferences(PushMessageService.LOGTAG, MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
    			e.putString("redirectPage", notificationUri);
    			e.putString("sender", sender);
    			e.putInt("cnt",cnt);
    			e.commit();
            }
        }
        // Must follow super.init, because it replaces the client of the appView that init created.
        initWebBridgeTool();
        
        PushManager.getInstance().initialize(this.getApplicationContext());
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }
	
	/**
	 * Turns on verbose debugging for the analytics agent and points it at its server. It then
	 * swaps the web view client for one that reports every finished page.
	 */
	private void initWebBridgeTool() {
		WbPlugin.ums.setDebugEnabled(true);
		WbPlugin.ums.setDebugLevel(UmsAgent.LogLevel.Verbose);
		WbPlugin.ums.init(getApplicationContext(), "http://203.0.113.10:9001/index.php?");
		
		if(WbPlugin.ums!=null){
			Log.d("............", "ums webviewclient");
			// The subclass calls through to CordovaWebViewClient, so Cordova's own page handling
			// is kept.
			WbCordovaWebViewClient wbcordovaWebViewClient = new WbCordovaWebViewClient(this, appView);
			appView.setWebViewClient(wbcordovaWebViewClient);
		}
	}
	
	/**
	 * The map lives on the application object, so it is shared; names map to R ids for code that
	 * knows only the names, and repeated calls overwrite the same keys.
	 */
	private void initResourceMap() {
		GlobalApplication phoneApp = (GlobalApplication)getApplication();
		if(phoneApp.resourceMap == null) {
			phoneApp.resourceMap = new HashMap<String, Integer>();
		}
		phoneApp.resourceMap.put("preview_view", R.id.preview_view);
		phoneApp.resourceMap.put("beep", R.raw.beep);
		phoneApp.resourceMap.put("code_main", R.layout.code_main);
		phoneApp.resourceMap.put("viewfinder_view", R.id.viewfinder_view);
		phoneApp.resourceMap.put("viewfinder_mask", R.color.viewfinder_mask);
		phoneApp.resourceMap.put("result_view", R.color.result_view);
		phoneApp.resourceMap.put("viewfinder_frame", R.color.viewfinder_frame);
		phoneApp.resourceMap.put("viewfinder_laser", R.color.viewfinder_laser);
		phoneApp.resourceMap.put("possible_result_points", R.color.possible_result_points);
		phoneApp.resourceMap.put("webpage", R.layout.webpage);
		phoneApp.resourceMap.put("webpage_btn", R.id.webpage_btn);
		phoneApp.resourceMap.put("webpage_webview", R.id.webpage_webview);
		phoneApp.resourceMap.put("webpage_title", R.id.webpage_title);
		phoneApp.resourceMap.put("small_image_layout", R.layout.small_image);
		phoneApp.resourceMap.put("txtBack", R.id.txtBack);
	}
	
    @Override 
    protected void onPause() {
        super.onPause();  
        // Pause and resume are forwarded to both the push and analytics agents.
        JPushInterface.onPause(this);
        WbPlugin.ums.onPause();
    }
    @Override 
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        WbPlugin.ums.onResume();
    }
    
	@SuppressLint("NewApi")
	@Override 
    public void onDestroy() 
    {
		mainActivity = null;
		
		// Notification and download cleanup sit in one try whose exceptions are ignored, so the
		// web view teardown below still runs.
		try {
			if (nm != null) {
				nm.cancel(R.string.app_name);
			}
			if(DownloadPlugin.threadMap!=null){
				Iterator<String> it = DownloadPlugin.threadMap.keySet().iterator();
				String key;
				DownloadThread thread;
				while(it.hasNext()){
					key = it.next();
					thread = DownloadPlugin.threadMap.get(key);
					if (thread != null) {
						Log.d(DownloadActivity.class.getCanonicalName(), "Cancel download "	+ key);
						// Flags the thread to stop and removes it from the shared map.
						thread.setIsCanceled(true);
						DownloadPlugin.threadMap.remove(key);
					}
				}
			}
		} catch (Exception e) {
		}
		super.onDestroy();
		// Clears, detaches and destroys the web view after Cordova's own onDestroy; System.exit
		// then ends the process, which also resets all static state.
		appView.clearCache(true);
		appView.clearHistory();
		appView.removeAllViews();
		ViewGroup vGroup = (ViewGroup) appView.getParent();  
        vGroup.removeView(appView);
        appView.freeMemory();
        appView.pauseTimers();
        appView.destroy();
        appView = null;
        System.exit(0);
    }
	
	public static DroidGap getMainActivity(){
		return mainActivity;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first event of a held key is handled. The keyboard handler gets -1, and the
		// page gets Cordova's backbutton event. Returning true stops the default back action from
		// finishing the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			keyBoardHandler.sendEmptyMessage(-1);
			appView.loadUrl("javascript:cordova.fireDocumentEvent('backbutton');");
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public DownloadHandler getDownloadHandler(){
		return downloadHandler;
	}

	@Override
	public ContactHandler getContactHandler() {
		return contactHandler;
	}
	
	@Override
	public KeyBoardHandler getKeyBoardHandler() {
		return keyBoardHandler;
	}

	@Override
	public YXSharingHandler getYXSharingHandler() {
		return yxSharingHandler;
	}

	@Override
	public CordovaWebView getAppView() {
		return appView;
	}
	
	

	class WbCordovaWebViewClient extends CordovaWebViewClient{
		public WbCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(url!=null){
				if(url.indexOf("#")>=0&&url.lastIndexOf("http")>=0){
					url = url.substring(url.lastIndexOf("http"));
				}else if(url.indexOf("#")>=0&&url.lastIndexOf("www/")>=0){
					url = url.substring(url.lastIndexOf("www/"));
				}
			} 
			WbPlugin.ums.postWebPage(url);
		}
	}
	
}
