/*
 * Runs a background Android service that holds an AMQP client connection, restores saved
 * subscriptions and retries when the network or the server is lost. The static action helpers wrap
 * each request in an Intent; onStart hands it to a new PushMessageThread, which calls start,
 * disconnect, reconnectIfNecessary, subcrible or unsubcrible off the main thread. Connection
 * settings come from the raw resource "amqp" and are copied into private preferences, which also
 * hold the client id, the started flag, the retry interval and a JSON list of subscriptions.
 * amqpClient and mStarted are shared by these threads and the connectivity receiver. Results reach
 * the page through PushMessagePlugin's static activity as pushmessage.success/fail calls.
 */
package com.zendetro.pushmessage.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageService extends Service {

	/**
	 * Also names the preferences file that both this service and the plugin open.
	 */
	public final static String LOGTAG = LogUtil.getLogTag(PushMessageService.class);

	/**
	 * Preference key for a JSON array of {exchangeName, routeKey} objects that start
	 * re-subscribes.
	 */
	private static final String PREF_SUBCRIBLED_QUEUE = "subcribledQueue";

	public static final String PREF_PACKAGENAME = "callbackActivityPackageName";

	public static final String PREF_CLASSNAME = "callbackActivityClassName";
	public static final String PREF_SOUND_ENABLED = "soundEnabled";
	public static final String PREF_VIBRATE_ENABLED = "vibrateEnabled";
	public static final String PREF_STARTED = "isStarted";
	public static final String PREF_MESSAGEHANDLER = "messageHandlerClassName";
	public static final String PREF_RETRY = "retryInterval";

	public static final String ACTION_START = "AMQP.START";
	public static final String ACTION_STOP = "AMQP.STOP";
	public static final String ACTION_KEEPALIVE = "AMQP.KEEP_ALIVE";
	public static final String ACTION_RECONNECT = "AMQP.RECONNECT";
	public static final String ACTION_RECEIVE_MESSAGE = "AMQP.RECEIVE";
	public static final String ACTION_SUBCRIBLE = "AMQP.SUBCRIBLE";
	public static final String ACTION_UNSUBCRIBLE = "AMQP.UNSUBCRIBLE";

	/**
	 * Set from the start intent; connect and sendCallback reload it from preferences when it is
	 * null.
	 */
	private String CLIENT_ID;
	/**
	 * True from disconnect onwards, false again once start runs.
	 */
	private boolean isClosedByService = false;

	/**
	 * startService delivers the intent to onStart; the id travels in the "CLIENT_ID" extra.
	 */
	public static void actionStart(Context ctx, String clientId) {
		Intent i = new Intent(ctx, PushMessageService.class);
		i.putExtra("CLIENT_ID", clientId);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, PushMessageService.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}

	public static void actionPing(Context ctx) {
		Intent i = new Intent(ctx, PushMessageService.class);
		i.setAction(ACTION_KEEPALIVE);
		ctx.startService(i);
	}

	public static void actionSubcrible(String exchangeName, String routeKey, Context ctx) {
		Intent i = new Intent(ctx, PushMessageService.class);
		i.setAction(ACTION_SUBCRIBLE);
		i.putExtra("exchangeName", exchangeName);
		i.putExtra("routeKey", routeKey);
		ctx.startService(i);
	}

	public static void actionUnSubcrible(String exchangeName, String routeKey, Context ctx) {
		Intent i = new Intent(ctx, PushMessageService.class);
		i.setAction(ACTION_UNSUBCRIBLE);
		i.putExtra("exchangeName", exchangeName);
		i.putExtra("routeKey", routeKey);
		ctx.startService(i);
	}

	private AMQPClient amqpClient;
	private MessageHandler messageHandler;

	private SharedPreferences mPrefs;

	private ConnectivityManager mConnMan;

	/**
	 * Mirrors the PREF_STARTED preference; only a connect that returns without error sets it true.
	 */
	private boolean mStarted = false;

	// 网络连接变化监听器
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered by start and unregistered by disconnect. A connection triggers a
			// reconnect check; a loss closes the client.
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			boolean hasConnectivity = (info != null && info.isConnected()) ? true : false;
			LogUtil.debug(LOGTAG, "Connectivity changed: connected=" + hasConnectivity);

			if (hasConnectivity) {
				reconnectIfNecessary();
			} else if (amqpClient != null) {
				// 无网络时， 关闭连接
				try {
					amqpClient.disconnect();
				} catch (Exception e1) {
					LogUtil.error(LOGTAG, "关闭连接出错", e1);
				}
				// Dropping the client sends the next reconnectIfNecessary down the amqpClient ==
				// null path, so a fresh client is built.
				amqpClient = null;
			}
		}
	};
	private long mStartTime;
	/**
	 * 10 seconds, the first and reset retry delay.
	 */
	private static final long INITIAL_RETRY_INTERVAL = 1000 * 10;
	/**
	 * 30 minutes, the cap on the retry delay.
	 */
	private static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 30;

	public PushMessageService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through startService.
		return null;
	}

	/** 创建服务 */
	@Override
	public void onCreate() {
		super.onCreate();

		LogUtil.debug(LOGTAG, "启动消息订阅服务");

		mPrefs = this.getSharedPreferences(LOGTAG, MODE_PRIVATE);
		mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	/** 销毁服务 */
	@Override
	public void onDestroy() {
		LogUtil.debug(LOGTAG, "停止消息订阅服务 (started=" + mStarted + ")");
		// Only a started service has a connection to close.
		if (mStarted) {
			disconnect();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.debug(LOGTAG, "启动消息订阅服务 intent=" + intent);
		if (intent != null && intent.getAction() != null) {

			PushMessageThread myThread = new PushMessageThread(this);

			if (intent.getAction().equals(ACTION_STOP)) {
				myThread.setAction(intent.getAction());
				myThread.start();

			} else if (intent.getAction().equals(ACTION_START)) {
				CLIENT_ID = intent.getStringExtra("CLIENT_ID");
				if (CLIENT_ID == null) {
					// The client id falls back to the stored one; if both are null, no thread
					// starts, though the null is still written back.
					CLIENT_ID = mPrefs.getString("CLIENT_ID", null);
				}
				mPrefs.edit().putString("CLIENT_ID", CLIENT_ID).commit();
				if (CLIENT_ID != null) {
					myThread.setAction(intent.getAction());
					myThread.start();
				}

			} else if (intent.getAction().equals(ACTION_RECONNECT)) {
				// Offline, the alarm is dropped; the connectivity receiver starts the next attempt
				// once it reports a connection.
				if (isNetworkAvailable()) {
					myThread.setAction(intent.getAction());
					myThread.start();
				}
			} else if (intent.getAction().equals(ACTION_SUBCRIBLE)) {
				String routeKey = intent.getStringExtra("routeKey");
				String exchangeName = intent.getStringExtra("exchangeName");

				myThread.setAction(intent.getAction());
				myThread.setExchangeName(exchangeName);
				myThread.setRouteKey(routeKey);

				myThread.start();
			} else if (intent.getAction().equals(ACTION_UNSUBCRIBLE)) {
				String exchangeName = intent.getStringExtra("exchangeName");
				String routeKey = intent.getStringExtra("routeKey");
				myThread.setAction(intent.getAction());
				myThread.setExchangeName(exchangeName);
				myThread.setRouteKey(routeKey);

				myThread.start();
			}
		}
	}

	public static final String ALREAY_CONNECTED_ERROR = "服务器已经连接上";
	public static final String CONNECT_ERROR = "连接服务器失败";
	public static final String DISCONNECT_ERROR = "退出服务器失败";
	public static final String READ_PROPERTIES_ERROR = "读取配置文件失败";
	public static final String SEND_ERROR = "发送消息失败";
	public static final String SUBSCRIBLE_ERROR = "订阅主题失败";
	public static final String UNSUBSCRIBLE_ERROR = "退订主题失败";


	/**
	 * 订阅一个主题
	 * 
	 * @param exchangeName
	 * @param routeKey
	 */
	public void subcrible(String exchangeName, String routeKey) {
		// If connect fails, amqpClient may be left null, so the call below throws and lands in the
		// catch with code 6.
		if (amqpClient == null || !amqpClient.isConnected()) {
			amqpClient = null;
			connect();
		}
		try {
			amqpClient.subcrible(exchangeName, routeKey);
			JSONObject json = new JSONObject();
			json.put("exchangeName", exchangeName);
			json.put("routeKey", routeKey);
			success("subcrible", json.toString());

			// The duplicate test is a substring search of the saved text for this object's JSON,
			// so subscribing to ("a","b") twice keeps one entry. The list is only written after
			// the broker call succeeds.
			String queueInfo = mPrefs.getString(PREF_SUBCRIBLED_QUEUE, null);
			JSONArray array = null;
			if (queueInfo != null) {
				array = new JSONArray(queueInfo);
				// 尚未保存的订阅才加入列表
				if (queueInfo.indexOf(json.toString()) == -1) {
					array.put(json);
				}
			} else {
				array = new JSONArray();
				array.put(json);
			}
			mPrefs.edit().putString(PREF_SUBCRIBLED_QUEUE, array.toString()).commit();
		} catch (Exception e) {
			LogUtil.error(LOGTAG, SUBSCRIBLE_ERROR, e);
			fail("subcrible", 6, SUBSCRIBLE_ERROR);
		}

	}

	/**
	 * 退订一个主题
	 * 
	 * @param exchangeName
	 * @param routeKey
	 */
	public void unsubcrible(String exchangeName, String routeKey) {

		if (amqpClient == null || !amqpClient.isConnected()) {
			amqpClient = null;
			connect();
		}
		try {
			amqpClient.unsubcrible(exchangeName, routeKey);
			success("unsubcrible", exchangeName);
			String queueInfo = mPrefs.getString(PREF_SUBCRIBLED_QUEUE, null);
			if (queueInfo != null) {
				JSONArray array = new JSONArray(queueInfo);
				// Matches on exchangeName alone and clears only the first matching slot by setting
				// it to null. start's per-entry catch logs and skips such slots.
				for (int i = 0; i < array.length(); i++) {
					JSONObject temp = array.getJSONObject(i);
					String queue = temp.getString("exchangeName");
					if (queue.equals(exchangeName)) {
						array.put(i, null);
						break;
					}
				}
				LogUtil.debug(LOGTAG, queueInfo + "  " + array.toString());
				mPrefs.edit().putString(PREF_SUBCRIBLED_QUEUE, array.toString()).commit();
			}
		} catch (Exception e) {
			LogUtil.error(LOGTAG, UNSUBSCRIBLE_ERROR, e);
			fail("unsubcrible", 7, UNSUBSCRIBLE_ERROR);
		}

	}

	/**
	 * Keeps the field and the stored flag in step.
	 */
	private void setStarted(boolean started) {
		mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
		mStarted = started;
	}

	/**
	 * 重新连接
	 */
	public void reconnectIfNecessary() {
		LogUtil.info(LOGTAG, mStarted + " " + amqpClient);
		// With a live client and the started flag set, nothing is done. A client cleared after a
		// failure or a lost network connects again; connect schedules the next try if that fails.
		if (mStarted && amqpClient != null) {
			return;
		}
		try {
			// 判断是否需要重新连接
			if (amqpClient == null || amqpClient.isAutoReconnect()) {
				LogUtil.debug(LOGTAG, "重新连接");
				connect();
			}
		} catch (Exception e) {
			LogUtil.error(LOGTAG, "重新连接出错", e);
			// 重新连接失败时，清理连接对象
			mStarted = false;
			cleanConnect();
			// 判断是否重新连接
			if (isNetworkAvailable()) {
				mStartTime = System.currentTimeMillis();
				scheduleReconnect(mStartTime);
			}
		}
	}

	/**
	 * 停止服务
	 */
	public void disconnect() {
		// Set first, whatever the started state.
		isClosedByService = true;
		try {
			// Unregistering before the started check removes the receiver even when there is no
			// connection, so network changes stop triggering reconnects after a stop.
			unregisterReceiver(mConnectivityChanged);
		} catch (IllegalArgumentException e) {
			// 监听器尚未注册
		}
		if (!mStarted) {
			Log.w(LOGTAG, "当前没有与消息服务器的连接.");
			success("stop", "当前没有与消息服务器的连接.");
			return;
		}
		// The flag is cleared before the client closes, so even a failed disconnect leaves the
		// service stopped and the client dropped.
		setStarted(false);

		if (amqpClient != null) {
			try {
				amqpClient.disconnect();
				success("stop", "断开与服务器的连接");
			} catch (Exception e) {
				fail("stop", 0, "断开与服务器的连接时出错");
			}
			amqpClient = null;
		}
	}

	/**
	 * 启动服务
	 */
	public void start() {
		isClosedByService = false;
		LogUtil.debug(LOGTAG, "启动消息服务器的连接");
		// When already started, it reports success without connecting again or registering the
		// receiver a second time.
		if (mStarted) {
			Log.w(LOGTAG, "已经与消息服务器连接上");
			success("start", "成功连接服务器");
			return;
		}

		connect();
		// Registered after the first attempt whether or not it succeeded, so a later network
		// change can retry.
		registerReceiver(mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Each saved pair is passed back to subcrible, which reconnects if needed and rewrites the
		// saved list; the substring test keeps it from growing.
		String queueInfo = mPrefs.getString(PREF_SUBCRIBLED_QUEUE, null);
		if (queueInfo != null) {
			try {
				JSONArray array = new JSONArray(queueInfo);
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject json = array.getJSONObject(i);
						if (json != null) {
							String exchangeName = json.getString("exchangeName");
							String routeKey = json.getString("routeKey");
							subcrible(exchangeName, routeKey);
						}
					} catch (Exception e) {
						LogUtil.error(LOGTAG, queueInfo, e);
					}
				}
			} catch (Exception e) {
				LogUtil.error(LOGTAG, queueInfo);
			}
		}

	}

	/**
	 * 根据配置文件连接服务器。 如果连接服务器，有autoReconnect属性时，则以定时器方式重新连接
	 */
	private void connect() {
		LogUtil.debug(LOGTAG, "连接消息服务器...");

		try {
			if (CLIENT_ID == null) {
				CLIENT_ID = mPrefs.getString("CLIENT_ID", null);
			}
			// 根据配置文件创建连接对象。 配置文件为raw/amqp
			Properties pro = new Properties();
			// getIdentifier returns 0 when there is no raw/amqp resource; openRawResource then
			// throws and the catch below handles it.
			int id = getResources().getIdentifier("amqp", "raw", getPackageName());
			pro.load(getResources().openRawResource(id));
			// callbackActivityClassName
			if (pro.getProperty(PREF_CLASSNAME) != null) {
				mPrefs.edit().putString(PREF_CLASSNAME, pro.getProperty(PREF_CLASSNAME).toString()).commit();
			}
			// callbackActivityPackageName
			if (pro.getProperty(PREF_PACKAGENAME) != null) {
				mPrefs.edit().putString(PREF_PACKAGENAME, pro.getProperty(PREF_PACKAGENAME).toString()).commit();
			}

			// messageHandlerClassName
			String messageHandlerClassName = pro.getProperty(PREF_MESSAGEHANDLER, null);
			// The handler is built once per service instance and reused across reconnects. A
			// configured class needs a public no-arg constructor and must be a MessageHandler.
			if (messageHandler == null) {
				if (messageHandlerClassName != null) {
					Class<?> clazz = Class.forName(messageHandlerClassName);
					messageHandler = (MessageHandler) clazz.newInstance();
				} else {
					messageHandler = new MessageHandler();
				}
				messageHandler.setPushMessageService(this);
			}

			// soundEnabled
			if (pro.getProperty(PREF_SOUND_ENABLED) != null) {
				mPrefs.edit().putBoolean(PREF_SOUND_ENABLED, Boolean.valueOf(pro.getProperty(PREF_SOUND_ENABLED)))
						.commit();
			}
			// vibrateEnabled
			if (pro.getProperty(PREF_VIBRATE_ENABLED) != null) {
				mPrefs.edit().putBoolean(PREF_VIBRATE_ENABLED, Boolean.valueOf(pro.getProperty(PREF_VIBRATE_ENABLED)))
						.commit();
			}

			// A new client is built on every attempt. mStartTime, success and the started flag are
			// set only after connect returns.
			amqpClient = new AMQPClient(CLIENT_ID, this.getApplicationContext(), messageHandler);
			// 连接
			amqpClient.connect();
			mStartTime = System.currentTimeMillis();
			success("start", "成功连接服务器");
			setStarted(true);
		} catch (Exception e) {
			// With auto-reconnect, or when the client could not be built, state is cleared and a
			// retry is scheduled, but only when the network is up.
			if (amqpClient == null || amqpClient.isAutoReconnect()) {
				cleanConnect();
				LogUtil.error(LOGTAG, e.getLocalizedMessage(), e);
				if (isNetworkAvailable()) {
					mStartTime = System.currentTimeMillis();
					scheduleReconnect(mStartTime);
				}
				// The message quotes INITIAL_RETRY_INTERVAL / 1000, which is 10.
				fail("start", 2, "连接消息服务器失败，" + INITIAL_RETRY_INTERVAL / 1000 + "秒后重新连接。");
			} else {
				// When a client was built without auto-reconnect, it is kept and no retry is
				// scheduled.
				fail("start", 2, "连接消息服务器失败。");
			}

		}
	}

	/**
	 * 清理连接对象
	 */
	public void cleanConnect() {
		// Unlike setStarted(false), this also drops the client.
		mStarted = false;
		mPrefs.edit().putBoolean(PREF_STARTED, false).commit();
		amqpClient = null;
	}

	/**
	 * 发送执行任务的回执
	 * 
	 * @param messageId
	 *            与任务关联的消息编号
	 */
	public void sendCallback(String messageId) {
		if (CLIENT_ID == null) {
			CLIENT_ID = mPrefs.getString("CLIENT_ID", null);
		}
		// Connects only when the service is not started and there is no live client.
		if (!mStarted && (amqpClient == null || !amqpClient.isConnected())) {
			connect();
		}
		try {
			// 发布消息
			JSONObject json = new JSONObject();
			// Receipt type 0, carrying the message id, the client id and the local time as text.
			json.put("type", 0);
			json.put("messageId", messageId);
			json.put("client_id", CLIENT_ID);
			json.put("receivedTime", new Date().toLocaleString());
			amqpClient.publish(json.toString());
		} catch (Exception ex) {

		}
	}

	/**
	 * 判断网络是否有效
	 */
	public boolean isNetworkAvailable() {
		NetworkInfo info = mConnMan.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isConnected();
	}

	/**
	 * 按照指数增长方式，重新连接
	 */
	private void scheduleReconnect(long startTime) {
		// Callers pass a start time they have just set to now, so elapsed is near 0 and the delay
		// quadruples each time: the default 10 s becomes 40 s, then 160 s, 640 s and 1800 s (2560
		// s is capped). The delay resets to 10 s only when elapsed reaches the stored interval.
		long interval = mPrefs.getLong(PREF_RETRY, INITIAL_RETRY_INTERVAL);
		long now = System.currentTimeMillis();
		long elapsed = now - startTime;

		if (elapsed < interval) {
			// 随着尝试次数的增加，将时间变长
			interval = Math.min(interval * 4, MAXIMUM_RETRY_INTERVAL);
		} else {
			interval = INITIAL_RETRY_INTERVAL;
		}

		LogUtil.debug(LOGTAG, "在 " + interval + "ms后重新连接消息服务器");

		mPrefs.edit().putLong(PREF_RETRY, interval).commit();

		Intent i = new Intent();
		i.setClass(this, PushMessageService.class);
		i.setAction(ACTION_RECONNECT);
		// Request code 0 and an equal intent return the same PendingIntent, so each call replaces
		// the pending alarm instead of adding another.
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
	}

	public boolean isClosedByService() {
		return isClosedByService;
	}

	/**
	 * 取得回调的Activity信息
	 * 
	 * @return
	 */
	public Map<String, String> getCallbackInfo() {
		// Either value is null when the config file never set it.
		Map<String, String> map = new HashMap<String, String>();
		map.put(PREF_CLASSNAME, mPrefs.getString(PREF_CLASSNAME, null));
		map.put(PREF_PACKAGENAME, mPrefs.getString(PREF_PACKAGENAME, null));
		return map;
	}

	private void success(String action, String info) {

		StringBuffer statement = new StringBuffer("pushmessage.success(").append(jsString(action)).append(",");
		statement.append(jsString(info)).append(");");
		// Without a live page activity, the result is dropped.
		if (PushMessagePlugin.getActivity() != null)
			PushMessagePlugin.getActivity().sendJavascript(statement.toString());
	}

	private void fail(String action, int errorCode, String msg) {

		StringBuffer statement = new StringBuffer("pushmessage.fail(").append(jsString(action)).append(",");
		statement.append(jsString(errorCode)).append(",").append(jsString(msg)).append(");");
		if (PushMessagePlugin.getActivity() != null)
			PushMessagePlugin.getActivity().sendJavascript(statement.toString());
	}

	private static String jsString(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Reads the stored id, not the CLIENT_ID field.
	 */
	public String getClientId() {
		return mPrefs.getString("CLIENT_ID", null);
	}
}
