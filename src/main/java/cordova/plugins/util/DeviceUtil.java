/*
 * Exposes device actions to a Cordova web layer: placing or dialing calls, checking, listing or
 * opening other apps, installing an APK, composing or sending SMS, reporting app paths, and
 * managing a home-screen shortcut. execute matches the action string, mostly hands the work to
 * Cordova's thread pool, and returns true for known actions and false otherwise. Results go back
 * either straight through the CallbackContext of the call or later through onActivityResult, which
 * answers on the callbackContext field that each execute call overwrites. SMS sending shares the
 * static counters msgCount and msgTotal between the sending loop and a broadcast receiver.
 */
package cordova.plugins.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class DeviceUtil extends CordovaPlugin {
	/**
	 * Used both for the PendingIntent fired after each sent part and for the receiver's
	 * IntentFilter, so the two must stay equal.
	 */
	private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult compares them to choose
	 * which success or error message to report.
	 */
	private static final Integer INSTALL_REQ_CODE = 100;// 安装
	private static final Integer OPEANAPP_REQ_CODE = 101;// 打开app
	private static final Integer SEND_SMS_REQ_CODE = 102;// 发送短信
	/**
	 * msgCount counts parts reported sent OK and msgTotal is recipients times parts; volatile
	 * because the pool thread writes them and the receiver reads them.
	 */
	private static volatile int msgCount = 0;
	private static volatile int msgTotal = 0;
	/**
	 * Holds the context of the latest execute call; onActivityResult answers through it, so it
	 * reports to whichever call came last.
	 */
	private CallbackContext callbackContext = null;

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// Stored before dispatch so that onActivityResult can reach it later.
		this.callbackContext = callbackContext;
		if ("call".equals(action)) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					executeCallPhone(args, callbackContext);
				}
			});
			return true;
		} else if ("dial".equals(action)) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					executeDialPhone(args, callbackContext);
				}
			});
			return true;
		} else if ("openApp".equals(action)) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					executeOpenApp(args, callbackContext);
				}
			});
			return true;
		} else if ("isInstalled".equals(action)) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					executeIsInstalled(args, callbackContext);
				}
			});
			return true;
		} else if ("install".equals(action)) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					executeInstall(args, callbackContext);
				}
			});
			return true;
		} else if ("smsView".equals(action)) {
			// These helpers schedule their own pool work, so they are called directly here.
			executeSMSView(this, args, callbackContext);
			return true;
		} else if ("sendSMS".equals(action)) {
			executeSendSMS(this, args, callbackContext);
			return true;
		} else if ("getPath".equals(action)) {
			executeGetPath(this, args, callbackContext);
			return true;
		} else if ("exit".equals(action)) {
			// Posts an exit message to the web view and sends no callback result.
			webView.postMessage("exit", null);
			return true;
		} else if (action.equals("addShortcut")) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					addShortcut(cordova.getActivity().getApplicationContext());
					callbackContext.success();
				}
			});
			return true;
		} else if (action.equals("deleteShortcut")) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					deleteShortcut(cordova.getActivity().getApplicationContext());
					callbackContext.success();
				}
			});
			return true;
		} else if (action.equals("hasShortcut")) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					boolean hasShortcut = hasShortcut(cordova.getActivity().getApplicationContext());
					if (hasShortcut) {
						callbackContext.success();
					} else {
						// A missing shortcut is reported as an error with an empty message.
						callbackContext.error("");
					}
				}
			});
			return true;
		} else if ("getApplicationInfo".equals(action)) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						// Each wanted name must be followed by a comma: with "com.a,com.b," both
						// match, but with "com.a,com.b" only com.a does, since the test is a
						// substring search for name plus comma.
						String packageNames = args.getString(0);
						List<PackageInfo> tempPackages = cordova.getActivity().getApplicationContext().getPackageManager().getInstalledPackages(0);
						JSONArray array = new JSONArray();
						for (int i = 0; i < tempPackages.size();i++) {
							PackageInfo packageInfo = tempPackages.get(i);
							// Packages with the FLAG_SYSTEM bit fall into the empty branch and are
							// skipped.
							if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
							} else {
								if (packageNames.contains(packageInfo.packageName+",")) {
									JSONObject obj = new JSONObject();
									obj.put("packageName", packageInfo.packageName);
									obj.put("versionName", packageInfo.versionName);
									obj.put("versionCode", packageInfo.versionCode);
									String appName = packageInfo.applicationInfo.loadLabel(cordova.getActivity().getPackageManager()).toString();
									obj.put("appName", appName);
									array.put(obj);
								}
							}
						}
						// The array is sent as a JSON string, not as an array object.
						callbackContext.success(array.toString());
					} catch (Exception e) {
						// Any failure, such as a missing first argument, reports "[]" as the
						// error.
						callbackContext.error("[]");
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}

	private void executeGetPath(final CordovaPlugin plugin, final JSONArray args, final CallbackContext callbackContext) {
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				// optInt gives 0 when the argument is absent, so the files directory is the
				// default; a type outside 0 to 2 sends no result at all.
				int type = args.optInt(0);
				try {
					if (type == 0) {
						String path = plugin.cordova.getActivity().getApplicationContext().getFilesDir().getAbsolutePath();
						callbackContext.success(path);
					} else if (type == 1) {
						String path = plugin.cordova.getActivity().getApplicationContext().getPackageResourcePath();
						callbackContext.success(path);
					} else if(type==2){ //获取数据库路径
						// Returns the path the named database would have, whether or not it exists
						// yet.
						String dbName=args.optString(1);
						String path=plugin.cordova.getActivity().getApplicationContext().getDatabasePath(dbName).getAbsolutePath();
						callbackContext.success(path);
					}
				} catch (Exception e) {
					callbackContext.error("获取失败");
				}
			}
		});
	}

	private void executeSMSView(final CordovaPlugin plugin, final JSONArray args, final CallbackContext cc) {
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				String numbers = args.optString(0);
				String content = args.optString(1);
				// The numbers go straight into the smsto URI; the messaging app opens with the
				// body filled in, and its result arrives in onActivityResult under
				// SEND_SMS_REQ_CODE.
				Uri uri = Uri.parse("smsto:" + numbers);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", content);
				plugin.cordova.startActivityForResult(plugin, intent, SEND_SMS_REQ_CODE);
			}
		});
	}

	private void executeSendSMS(final CordovaPlugin plugin, final JSONArray args, final CallbackContext callbackContext) {
		// Reset on the calling thread before the send is scheduled, so counting starts from zero.
		msgCount = 0;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				String numbers = args.optString(0);
				String content = args.optString(1);
				SmsManager smsManager = SmsManager.getDefault();
				Intent sentIntent = new Intent(SENT_SMS_ACTION);
				// One PendingIntent serves every part and recipient; each send fires one broadcast
				// to the receiver below.
				PendingIntent sendIntent = PendingIntent.getBroadcast(plugin.cordova.getActivity(), 0, sentIntent, 0);
				plugin.cordova.getActivity().registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context _context, Intent _intent) {
						// getResultCode carries the outcome of the send for this broadcast; the
						// first non-OK outcome unregisters the receiver and ends the call with an
						// error.
						switch (getResultCode()) {
						case Activity.RESULT_OK:
							msgCount++;
							// For 2 recipients and a content split into 3 parts, msgTotal is 6 and
							// success is reported on the sixth OK report.
							if (msgTotal == msgCount) {
								plugin.cordova.getActivity().unregisterReceiver(this);
								callbackContext.success("发送成功");
							}
							break;
						default:
							plugin.cordova.getActivity().unregisterReceiver(this);
							callbackContext.error("发送失败");
							break;
						}
					}
				}, new IntentFilter(SENT_SMS_ACTION));
				// divideMessage splits the content into parts that each fit one SMS.
				List<String> divideContents = smsManager.divideMessage(content);
				String[] ns = null;
				// A comma decides the mode: "a,b" becomes two recipients, a string without one is
				// used whole as a single number.
				if (numbers.indexOf(",") >= 0) {
					ns = numbers.split(",");
					// msgTotal is set after the receiver is registered but before any send, so
					// every report is compared against the final total.
					msgTotal = ns.length * divideContents.size();
				} else {
					msgTotal = divideContents.size();
				}
				// Parts go out in order, each part to every recipient before the next part.
				for (String text : divideContents) {
					if (ns == null) {
						smsManager.sendTextMessage(numbers, null, text, sendIntent, null);
					} else {
						for (String number : ns) {
							smsManager.sendTextMessage(number, null, text, sendIntent, null);
						}
					}
				}

			}
		});
	}

	private void executeInstall(final JSONArray args, final CallbackContext cc) {
		try {
			// The argument is a file path; if no file exists there, control falls through to the
			// error below.
			String apkFileName = args.getString(0);
			File file = new File(apkFileName);
			if (file.exists()) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, cordova.getActivity().getPackageName());
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// The installer is started and the process then ends, with the return skipping the
				// error path.
				cordova.startActivityForResult(this, i, INSTALL_REQ_CODE);
				android.os.Process.killProcess(android.os.Process.myPid());// 干掉当前的程序
				return;
			}
		} catch (Exception e) {
		}
		// Reached when the file is missing or any step above throws.
		cc.error("安装失败");
	}

	private void executeIsInstalled(final JSONArray args, final CallbackContext cc) {
		try {
			String packageName = args.optString(0);
			// getPackageInfo throws when the package is not installed, which the catch turns into
			// the same message.
			PackageInfo info = cordova.getActivity().getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);// 如果没有安装则抛异常
			if (info != null) {
				cc.success("应用已安装");
			} else {
				cc.error("应用未安装");
			}
		} catch (Exception e) {
			cc.error("应用未安装");
		}
	}

	// 启动app
	private void executeOpenApp(final JSONArray args, final CallbackContext cc) {
		try {
			String packageName = args.getString(0);
			JSONObject para = args.optJSONObject(1);
			// Null when the package is not installed or has no launcher activity.
			Intent intent = cordova.getActivity().getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null) {
				if (para != null) {
					// Each value is passed via optString, so numbers and booleans arrive as their
					// string form.
					Iterator<String> itor = para.keys();
					while (itor.hasNext()) {
						String key = itor.next();
						intent.putExtra(key, para.optString(key));
					}
				}
				// The outcome is reported later through onActivityResult under OPEANAPP_REQ_CODE.
				cordova.startActivityForResult(this, intent, OPEANAPP_REQ_CODE);
			} else {
				cc.error("打开失败");
			}
		} catch (Exception e) {
			cc.error("打开失败");
		}
	}

	private void executeDialPhone(final JSONArray args, final CallbackContext cc) {
		try {
			String number = args.getString(0);
			// ACTION_DIAL only opens the dialer with the number filled in; success means the
			// activity was started, not that a call was made.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			cordova.getActivity().startActivity(intent);
			cc.success("打开成功");
		} catch (JSONException e) {
			cc.error("拨打电话失败");
		}
	}

	private void executeCallPhone(final JSONArray args, final CallbackContext cc) {
		try {
			String number = args.getString(0);
			// ACTION_CALL places the call directly instead of showing the dialer first.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + number));
			cordova.getActivity().startActivity(intent);
			cc.success("打开成功");
		} catch (JSONException e) {
			cc.error("拨打电话失败");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the three known request codes produce a result; any other code is ignored.
		if (INSTALL_REQ_CODE.intValue() == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				callbackContext.success("安装成功");
			} else {
				callbackContext.error("安装失败");
			}
		} else if (OPEANAPP_REQ_CODE.intValue() == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				callbackContext.success("打开成功");
			} else {
				callbackContext.error("打开失败");
			}
		} else if (SEND_SMS_REQ_CODE.intValue() == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				callbackContext.success("发送成功");
			} else {
				callbackContext.error("发送失败");
			}
		}
	}

	// 添加快捷方式
	public void addShortcut(Context cx) {
		// Sent as a broadcast to the launcher, which creates the shortcut from the extras below.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的动作
		Intent shortcutIntent = cx.getPackageManager().getLaunchIntentForPackage(cx.getPackageName());
		// The shortcut opens this app's own launch activity.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// 快捷方式的标题
		String title = null;
		try {
			final PackageManager pm = cx.getPackageManager();
			// The app label becomes the shortcut name; if it cannot be read the name stays null.
			title = pm.getApplicationLabel(pm.getApplicationInfo(cx.getPackageName(), PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		// 快捷方式的图标
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(cx, R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		cx.sendBroadcast(shortcut);
	}

	// 删除快捷方式
	public void deleteShortcut(Context cx) {
		// The launcher finds the shortcut to remove by the same name and launch intent that
		// addShortcut used, so both must match.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式名称
		String title = null;
		try {
			final PackageManager pm = cx.getPackageManager();
			title = pm.getApplicationLabel(pm.getApplicationInfo(cx.getPackageName(), PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
			// Shows the exception text in a toast; the broadcast still goes out with a null name.
			Toast.makeText(cx, e.toString(), 1000).show();
		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		Intent shortcutIntent = cx.getPackageManager().getLaunchIntentForPackage(cx.getPackageName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		cx.sendBroadcast(shortcut);
	}

	// 是否存在快捷方式
	public boolean hasShortcut(Context cx) {
		boolean result = false; // 获取当前应用名称
		String title = null;
		try {
			final PackageManager pm = cx.getPackageManager();
			title = pm.getApplicationLabel(pm.getApplicationInfo(cx.getPackageName(), PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
			// Without a readable label there is nothing to search for, so false is returned.
			return result;
		}
		final String uriStr;
		// Picks the launcher settings provider by SDK level: the older authority below FROYO, the
		// launcher2 one from FROYO on.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		// Looks for favorites rows whose title equals the app label; any matching row counts as an
		// existing shortcut.
		final Cursor c = cx.getContentResolver().query(CONTENT_URI, null, "title=?", new String[] { title }, null);
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		return result;
	}
}
