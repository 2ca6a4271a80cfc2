/*
 * Cordova plugin that maps JavaScript actions onto JPush SDK calls: init, debug logging, usage
 * statistics, alias and tags, notification style, notification count, push hours, and stop or
 * resume. The first execute call of any action creates a JpushReceiver and registers it on the
 * activity for the JPush broadcast actions, so pushed events reach JavaScript. onDestroy later
 * unregisters that receiver from the same activity. Each recognised action returns an OK result
 * with a message. Any exception gives an ERROR result, and an unrecognised action returns null.
 */
package com.zendetro.mobile.jpush;

import android.app.Notification;
import android.content.IntentFilter;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import java.util.LinkedHashSet;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

/**
 * 极光推送的Cordova插件<br>
 * 包括了极光推送的初始化,各项设置以及广播接收器的注册与注销
 */
public class JpushPlugin extends Plugin {
	private static final String LOGTAG = JpushPlugin.class.getCanonicalName();
	private boolean notinited = true;
	/**
	 * Created lazily on the first execute call, so the receiver is registered at most once per
	 * plugin instance; onDestroy unregisters only when this is set.
	 */
	private JpushReceiver receiver = null;
	/**
	 * Kept so onDestroy unregisters from the same activity the receiver was registered on.
	 */
	DroidGap gap = null;

	/**
	 * 插件调用的入口方法
	 * 
	 * @param action
	 * @param data
	 * @param callbackId
	 */
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		// Stays null when neither the action nor its option matches, so the caller then gets null
		// instead of a result.
		PluginResult result = null;
		// 如果广播接收器是空的,就创建广播接收器
		if (receiver == null) {
			Log.d(LOGTAG, "createReceiver");
			// The cast sits outside the try block, so if the activity is not a DroidGap the
			// exception leaves execute instead of becoming an ERROR result.
			gap = (DroidGap) this.ctx.getActivity();
			// 在广播接收器中这个插件实例
			receiver = new JpushReceiver(this, gap);
			Log.d(LOGTAG, "createReceiver finish");
			// 添加意图过滤器
			IntentFilter filter = new IntentFilter();
			Log.d(LOGTAG, "create filter");
			// Under Android's category test, an intent matches only if each of its categories is
			// listed here; intents that carry no category still match.
			filter.addCategory("com.fenreren.tianyi");
			// 添加要监听的动作
			filter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY");
			filter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
			filter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
			filter.addAction("cn.jpush.android.intent.REGISTRATION");
			filter.addAction("cn.jpush.android.intent.UNREGISTRATION");

			Log.d(LOGTAG, "create filter finish");
			// 注册广播接收器
			gap.registerReceiver(receiver, filter);
			Log.d(LOGTAG, "registerReceiver");
		}
		// 查找通知栏所用的资源ID
		int notificationIcon = ctx.getActivity().getResources().getIdentifier("jpush_notification_icon", "drawable", ctx.getActivity().getPackageName());
		int notificationLayout = ctx.getActivity().getResources().getIdentifier("customer_notitfication_layout", "layout", ctx.getActivity().getPackageName());
		int iconId = ctx.getActivity().getResources().getIdentifier("icon", "id", ctx.getActivity().getPackageName());
		int textId = ctx.getActivity().getResources().getIdentifier("text", "id", ctx.getActivity().getPackageName());
		int titleId = ctx.getActivity().getResources().getIdentifier("title", "id", ctx.getActivity().getPackageName());
		try { 
			// 初始化
			if ("init".equals(action)) {
				JPushInterface.init(this.ctx.getActivity().getApplicationContext());
				result = new PluginResult(PluginResult.Status.OK, "Jpush 初始化完成");
			}
			// 设置调试,启用或者禁用日志
			else if ("setDebugMode".equals(action)) {
				// Only "debug" and "release" are handled; any other flag leaves result null.
				String flag = data.getString(0);
				if ("debug".equals(flag)) {
					JPushInterface.setDebugMode(true);
					result = new PluginResult(PluginResult.Status.OK, "Jpush 打开日志");
				} else if ("release".equals(flag)) {
					JPushInterface.setDebugMode(false);
					result = new PluginResult(PluginResult.Status.OK, "Jpush 关闭日志");
				}
			}
			// 启动统计
			else if ("startStat".equals(action)) {
				JPushInterface.activityStarted(ctx.getActivity());
				result = new PluginResult(PluginResult.Status.OK, "Jpush 统计——应用已经被打开");
			}
			// 停止统计
			else if ("stopStat".equals(action)) {
				JPushInterface.activityStopped(ctx.getActivity());
				result = new PluginResult(PluginResult.Status.OK, "Jpush 统计——应用已经被关闭");
			}
			// 设置别名与标签
			else if ("setAliasAndTags".equals(action)) {
				String alias = data.getString(0);
				// The literal string "null" sent from JavaScript is turned into a real null alias.
				if ("null".equals(alias)) {
					alias = null;
				}
				LinkedHashSet<String> set = null;
				// Tags are an optional second element; without it a null set is passed on.
				if (data.length() > 1) {
					JSONArray tags = data.getJSONArray(1);
					set = new LinkedHashSet<String>(tags.length());
					// 标签的数量最多不能超过100个
					for (int i = 0; i < (tags.length() > 100 ? 100
							: tags.length()); i++) {
						String tag = tags.getString(i);
						set.add(tag);
					}
				}
				JPushInterface.setAliasAndTags(
						ctx.getActivity().getApplicationContext(), alias, set);
				result = new PluginResult(PluginResult.Status.OK, "Jpush 別名与标签已设置");
			}
			// 设置通知栏样式
			else if ("setNotificationLayOut".equals(action)) {
				String status = data.getString(0);
				if ("default".equals(status)) {
					BasicPushNotificationBuilder bpnb = new BasicPushNotificationBuilder(
							ctx.getActivity().getApplicationContext());
					bpnb.statusBarDrawable = notificationIcon;
					bpnb.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为点击后自动消失
					// The two defaults are ORed so the notification both rings and vibrates; this
					// basic builder is registered under id 1 and the custom one under id 2.
					bpnb.notificationDefaults = Notification.DEFAULT_SOUND
							| Notification.DEFAULT_VIBRATE;
					// 设置为铃声与震动
					JPushInterface.setPushNotificationBuilder(1, bpnb);
					result = new PluginResult(PluginResult.Status.OK, "Jpush 通知栏样式设置为默认");
				} else if ("customize".equals(status)) {
					// The layout and the icon, title and text view ids come from the resource
					// lookups at the top of execute, so any missing resource arrives here as 0.
					CustomPushNotificationBuilder cpnb = new CustomPushNotificationBuilder(
							ctx.getActivity().getApplicationContext(),
							notificationLayout, iconId, titleId, textId);
					cpnb.statusBarDrawable = notificationIcon;
					cpnb.layoutIconDrawable = notificationIcon;
					// 指定定制的 Notification Layout
					// 指定最顶层状态栏小图标
					// 指定下拉状态栏时显示的通知图标
					JPushInterface.setPushNotificationBuilder(2, cpnb);
					result = new PluginResult(PluginResult.Status.OK, "Jpush 通知栏样式设置为自定义");
				}
			}
			// 设置通知栏最大显示条数
			else if ("setLatestNotificationNumber".equals(action)) {
				// The count is passed to the SDK as given, without a range check.
				int number = data.getInt(0);
				JPushInterface.setLatestNotifactionNumber(
						ctx.getActivity(), number);
				result = new PluginResult(PluginResult.Status.OK, 
						"Jpush 通知条数已经设置为" + number);
			}
			// 设置推送日期
			else if ("setPushTime".equals(action)) {
				LinkedHashSet<Integer> weekDays = null;
				JSONArray jsweekDays = data.getJSONArray(0);
				// Both branches start from an empty set, so an empty JSON array sends an empty set
				// of weekdays.
				if (jsweekDays.length() == 0) {
					weekDays = new LinkedHashSet<Integer>();
				} else {
					weekDays = new LinkedHashSet<Integer>();
					for (int i = 0; i < jsweekDays.length(); i++) {
						weekDays.add(jsweekDays.getInt(i));
					}
				}
				// Indices 1 and 2 hold the start and end hour; a missing index throws and yields
				// the ERROR result.
				int startHour = data.getInt(1);
				int endHour = data.getInt(2);
				JPushInterface.setPushTime(ctx.getActivity(), weekDays, startHour, endHour);
				result = new PluginResult(PluginResult.Status.OK, "Jpush 推送时间已经设置");
			// 停止推送
			} else if ("stopPush".equals(action)) {
				JPushInterface.stopPush(ctx.getActivity());
				result = new PluginResult(PluginResult.Status.OK, "Jpush 已停止");
			// 恢复推送
			} else if ("resumePush".equals(action)) {
				JPushInterface.resumePush(ctx.getActivity());
				result = new PluginResult(PluginResult.Status.OK, "Jpush 已恢复");
			}
		} catch (Exception e) {
			// Also catches JSONException from missing or mistyped arguments, so every such failure
			// returns the same generic ERROR message.
			e.printStackTrace();
			result = new PluginResult(PluginResult.Status.ERROR,
					"Jpush 出现异常");
		}
		return result;
	}

	/**
	 * 插件销毁前自动调用该函数,覆写,取消注册广播接收器
	 */
	@Override
	public void onDestroy() {
		Log.d(LOGTAG, "plugindestroy");
		// 在插件销毁前取消广播接收器的注册
		if (receiver != null) {
			// Unregisters from the activity saved during registration.
			gap.unregisterReceiver(receiver);
		}
		Log.d(LOGTAG, "unregisterReceiver");
		super.onDestroy();
	}
}
