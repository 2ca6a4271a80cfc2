/*
 * Hosts the Cordova web app as the main screen and ties in start-up ads, push notifications,
 * runtime permissions, analytics and a custom keyboard. onCreate loads the launch URL and starts
 * an ad fetch whose result comes back on the main thread. It also creates the KeyBoardHandler,
 * which the keyboard code reaches through KeyboardActivity, and finishes at once when
 * BaiduApplication.isFirstCreate shows that an instance was already created. Push deep links
 * arrive through onCreate and onNewIntent and are handed to the page as JavaScript. Destroying the
 * first instance ends the whole process, while destroying a duplicate only logs.
 */
package cordova.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import cn.jpush.android.api.JPushInterface;

import cordova.plugins.PluginUtils;
import cordova.plugins.Util;
import cordova.plugins.filetransfer.FileTransfer;
import cordova.plugins.jpush.JPushConstants;
import cordova.plugins.jpush.JPushPlugin;
import cordova.plugins.splashscreen.AdConstants;
import cordova.plugins.splashscreen.AdEntity;
import cordova.plugins.splashscreen.AdSplashScreen;
import cordova.plugins.splashscreen.AdThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONObject;

public class CrossPlatformActivity extends CordovaActivity implements KeyboardActivity {

	private KeyBoardHandler keyBoardHandler;
	private final static String TAG = "CrossPlatformActivity";
	/**
	 * Set only in an instance that found isFirstCreate already false; onDestroy uses it to tell
	 * that duplicate apart from the first instance.
	 */
	private Boolean notFirstCreate = false;
	/**
	 * True between a back-key DOWN and its UP as seen by dispatchKeyEvent.
	 */
	private Boolean backNomalFlag = false; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
		// The start-up ad: AdThread fetches the ad on offer; AD_OK brings it (obj), AD_NO none.
		new AdThread(this, new Message(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any other message, including AD_NO, leaves the page without an ad.
				if (msg.what == AdConstants.AD_OK) {
					AdSplashScreen adSplashScreen = new AdSplashScreen(CrossPlatformActivity.this, (AdEntity) msg.obj);
					// showAd and startTimer run only when createView could build the ad view.
					if (adSplashScreen.createView()) {
						adSplashScreen.showAd();
						adSplashScreen.startTimer();
					}
				}
			}
		}).start();
		keyBoardHandler = new KeyBoardHandler(this);
        LOG.i(TAG, "CrossPlatformActivity oncreate " + BaiduApplication.isFirstCreate);
		// When the application flag is already false, an instance was created before. This one
		// marks itself as a duplicate and finishes, though the rest of onCreate still runs for it.
		if (!BaiduApplication.isFirstCreate) {
			notFirstCreate = true;
			finish();
		}
		BaiduApplication.isFirstCreate = false;
		// A start from a deep link or a notification is handled here; later intents come in
		// through onNewIntent.
		initPushMessage(getIntent());
        JPushInterface.init(this);
        JPushInterface.requestPermission(this);
		initCompat();
		TrackingHelper.configureAppMeasurement("",
				Util.getVersionName(this),
				Util.getChannel(getApplicationContext()), getApplicationContext());
	}

    @Override
	public void onDestroy() {
		FileTransfer.removeAllDownload();
		try {
			// Failures while clearing the web view are swallowed, so teardown still reaches
			// super.onDestroy.
			appView.clearHistory();
			appView.clearCache();
		} catch (Exception e) {
		}
		super.onDestroy();
		appView = null;
		// Trace: the first instance saw isFirstCreate true and kept notFirstCreate false, so it
		// takes the else branch and ends the process. A duplicate finished in onCreate has
		// notFirstCreate true and only logs.
		if (!BaiduApplication.isFirstCreate && notFirstCreate) {
			LOG.i(TAG, "CrossPlatformActivity onDestroy " + BaiduApplication.isFirstCreate);
		} else {
			// 结束进程
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// The sleep runs on a separate thread, so onDestroy returns before
						// System.exit(0) ends the process 200 ms later.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					System.exit(0);
				}
			};
			thread.start();
		}
	}

    @SuppressLint("NewApi")
    public boolean selfPermissionGranted(String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;
        // result stays true below API 23, and also when the app's own package cannot be looked up.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The target SDK decides which check is used. PermissionChecker also consults app ops,
            // which matter for apps still running under legacy install-time permissions.
            final int targetSdkVersion = info.applicationInfo.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    // targetSdkVersion >= Android M, we can
                    // use Context#checkSelfPermission
                    result = ActivityCompat.checkSelfPermission(this, permission)
                            == PackageManager.PERMISSION_GRANTED;
                } else {
                    // targetSdkVersion < Android M, we have to use
                    // PermissionChecker
                    result = PermissionChecker.checkSelfPermission(this, permission)
                            == PermissionChecker.PERMISSION_GRANTED;
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void initCompat() {
        // The missing permissions are requested together in one call (request code 1): Android
        // keeps one request open and answers a later one at once with empty results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<String>();
            if (!selfPermissionGranted(Manifest.permission.READ_CONTACTS)) {
                missing.add(Manifest.permission.READ_CONTACTS);
            }
            if (!selfPermissionGranted(Manifest.permission.SEND_SMS)) {
                missing.add(Manifest.permission.SEND_SMS);
            }
            if (!selfPermissionGranted(Manifest.permission.CALL_PHONE)) {
                missing.add(Manifest.permission.CALL_PHONE);
            }
            if (!selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!selfPermissionGranted(Manifest.permission.CAMERA)) {
                missing.add(Manifest.permission.CAMERA);
            }
            // When nothing is missing, no request and no dialog is made.
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 1);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // JPush and tracking are paired across the lifecycle: onPause stops what onResume starts.
        JPushInterface.onResume(this);
        TrackingHelper.startActivity(this);
        TrackingHelper.trkAppState("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        TrackingHelper.stopActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();

        isRunningForeground();
        boolean flag = isRunningForeground();

        // The broadcast is sent only when no process of this app is at foreground importance, for
        // example after switching to another app. Moving between this app's own screens sends
        // nothing.
        if (flag == false) {
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
            Intent intent = new Intent("com.jameschen.send.movie.Destroy");
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG,"onNewIntent");
        super.onNewIntent(intent);
        initPushMessage(intent);
    }

    private void initPushMessage(Intent intent) {
        try {
            // Only VIEW intents with the URI scheme ataawtianyi that carry a url query parameter
            // become a notification-open event; everything else falls through to JPushPlugin.
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null && uri.getScheme() != null
                        && uri.getScheme().equals("ataawtianyi")) {
                    String url = uri.getQueryParameter("url");
                    if (url != null) {
                        try {
                        	url = Uri.decode(url);
                        	JSONObject extras = new JSONObject();
                        	extras.put("url", url);
                            JSONObject json = new JSONObject();
                            json.put("extras", extras);
                            // If navigator.jpush is not ready yet, the catch stores the payload in
                            // window.JPUSH_PARAS instead. Example: url=x%20y gives
                            // {"extras":{"url":"x y"}} as both the event data and the stored
                            // value.
                            String js = "try{navigator.jpush.eventCallback(%s,%s);}catch(e){window.JPUSH_PARAS = %s;}";
                            js = String.format(js, JPushConstants.EVENT_NOTIFICATION_OPEN, json.toString(), json.toString());
                            PluginUtils.exeuteScript(this, js);
                            // Returning here keeps a deep link from also being passed to
                            // JPushPlugin; if building the script throws, the intent still falls
                            // through to it.
                            return ;
                        } catch (Exception e) {
                        }
                    } 
                }
            }
            JPushPlugin.transmitNotificationIndexOpen(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				
			} 
		}		
		// Back presses are left to the handling in CordovaActivity.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        LOG.i(TAG, "dispatchKeyEvent:4");
		// An UP with no recorded DOWN is consumed here and never reaches super, so the back key
		// acts only on a full press seen by this activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				backNomalFlag = true;
			}else if(event.getAction() == KeyEvent.ACTION_UP){
				// 没有对应按下事件的抬起事件被忽略
				if(!backNomalFlag){
						return true;	
				}
				backNomalFlag = false;
			}		
		}
		return super.dispatchKeyEvent(event); 
	}
	
	// ////////////  for keyboard
	@Override
	public KeyBoardHandler getKeyBoardHandler() {
		return this.keyBoardHandler;

	}
	@Override
	public CordovaWebView getAppView() {
		return this.appView;
	}
	
	public boolean isRunningForeground(){
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Matches this app's process name among the running processes at IMPORTANCE_FOREGROUND;
        // any other importance, such as visible or service, counts as background.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
            if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                if(appProcess.processName.equals(getApplicationInfo().processName)) {
                    Log.d(TAG, "EntryActivity isRunningForeGround");
                    return true;
                }
            }
        }
        Log.d(TAG, "EntryActivity isRunningBackGround");
        return false;
    }
}
