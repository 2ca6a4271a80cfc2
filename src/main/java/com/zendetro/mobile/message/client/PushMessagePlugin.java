/*
 * Runs the Cordova plugin actions start, stop, send, sendRecord and sendPic for a push-message
 * service. Each call first loads the raw "local" properties, reads the notificationService class
 * name and builds an Intent for it. Every action runs only when that name is present. The
 * ServiceManager is shared through the ServiceLoader registry under "serviceManager". The send
 * actions package text, a recorded file or a rescaled image as message content and pass it to
 * sendMessage with type 0, 1 or 3. onDestroy clears the static context that the notification
 * receiver reads.
 */
package com.zendetro.mobile.message.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zendetro.mobile.util.ImgUtil;

import java.util.Properties;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.jivesoftware.smack.util.Base64;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * PhoneGap推送插件
 */
public class PushMessagePlugin extends Plugin {

	private static final String LOGTAG = PushMessagePlugin.class.getName();
	/**
	 * Overwritten from the ServiceLoader registry at the start of each execute call, so it
	 * reflects whatever instance is registered there.
	 */
	private ServiceManager serviceManager = null;

	/**
	 * 命令参数
	 * start  用户ID，超时时间
	 * stop
	 * send 发送人，收件人，消息，业务路由，消息显示状态，用户ID
	 * sendRecord 发送人，收件人，业务路由，文件路径文件名，消息显示状态，用户ID
	 */
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {

		PluginResult result = null;
		Properties pro = new Properties();
		String notificationService = null;
		// 用来控制消息服务开启
		serviceManager = (ServiceManager) ServiceLoader
				.getService("serviceManager");
		try {
			int id = ctx.getResources().getIdentifier(
					"local", "raw",
					ctx.getActivity().getPackageName());
			// If the resource is missing, the ERROR result set in the catch is what execute
			// returns, because notificationService stays null.
			pro.load(ctx.getResources().openRawResource(id));
			notificationService = pro.getProperty("notificationService");
		} catch (Exception e) {
			result = new PluginResult(PluginResult.Status.ERROR,"没有配置消息推送服务");
		}
		if(notificationService !=null){
		Class clazz = null;
		try {
			clazz = Class.forName(notificationService);
		} catch (Exception e) {
		}
		Intent intent = new Intent(ctx.getApplicationContext(),clazz);
		
		// Arguments are the user id at index 0 and an optional timeout in milliseconds at index 1,
		// with "10000" as the default.
		if ("start".equals(action)) {
			if (serviceManager == null) {
				serviceManager = new ServiceManager(ctx.getActivity());
				ServiceLoader
						.putService("serviceManager", serviceManager);
			}
			try {
				// 启动并注册消息推送服务			
				ServiceManager.setContext(ctx.getActivity());
				// Stopping first means an already running service restarts with the new user id,
				// icon and timeout.
				serviceManager.stopService(intent);
				ServiceManager.setContext(ctx.getActivity());
				// 安卓手机图标包名
				int id = ctx.getResources().getIdentifier(
						"icon", "drawable",
						ctx.getActivity().getPackageName());
				String userId = data.getString(0);
				ServiceManager.setUserId(userId);
				serviceManager.setNotificationIcon(id);
				ServiceManager.setTimeout(Integer.valueOf(getArgument(data,1,"10000")));
				serviceManager.startService(intent);
				/*
				 * getActivity().getPackageName()包名 
				 * getActivity().getClass().getName()带包名的类名
				 */

				try {
					// These properties are written to the app's private storage; a write failure
					// is only logged and start still reports NO_RESULT.
					Properties props = new Properties();
					props.setProperty("notificationId", userId);
					props.setProperty("notificationService", notificationService);
					props.setProperty("callbackActivityPackageName", ctx.getActivity().getPackageName());
					props.setProperty("callbackActivityClassName", ctx.getActivity().getClass().getName());
					props.store(ctx.getActivity().openFileOutput("custom.properties",
									Context.MODE_PRIVATE), null);
				} catch (Exception e) {
					Log.e(LOGTAG, e.getLocalizedMessage());
				}

				// NO_RESULT sends no value back to the page callback.
				result = new PluginResult(	PluginResult.Status.NO_RESULT);
			} catch (JSONException e) {
				Log.e(LOGTAG, e.getLocalizedMessage(), e);
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION,"输入参数错误");
			}

		} else if ("stop".equals(action)) {
			// 关闭消息推送服务
			ServiceManager.setContext(ctx.getActivity());
			// A manager created here is not put into ServiceLoader, unlike the one created in
			// start.
			if (serviceManager == null) {
				serviceManager = new ServiceManager(ctx.getActivity());
			}
			serviceManager
					.stopService(intent);
			result = new PluginResult(PluginResult.Status.OK);
		} else if ("send".equals(action)) {
			try {
				ServiceManager.setContext(ctx.getActivity());
				// The arguments are sender, receiver, content, uri, showOnStatus and user id, at
				// indices 0 through 5.
				String sender = data.getString(0);
				String receiver = data.getString(1);
				String title = "来自于" + sender + "的消息";
				String content = data.getString(2);
				String uri = data.getString(3);
				Integer showOnStatus = data.getInt(4);
				String userid=data.getString(5);

				// 消息类型 0：文本
				serviceManager.sendMessage(userid,0, sender, receiver, title,
						content, uri,"",showOnStatus);
				result = new PluginResult(PluginResult.Status.NO_RESULT);
			} catch (Exception e) {
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION,"输入参数错误");
			}
		}
		else if ("sendRecord".equals(action)) {
			try {
				// 前台接口（发送人，收件人，业务路由，文件名，消息显示状态，用户ID）			
				String sender = data.getString(0);
				String receiver = data.getString(1);
				String title = "来自于" + sender + "的消息";
				String uri = data.getString(2);
				String fileName = data.getString(3);
				Integer showOnStatus = data.getInt(4);
				String userid=data.getString(5);
				
				// 文件基地址 +文件路径 + 文件名称  必须与sdCard一致
				String content = Base64.encodeFromFile("/sdcard/"+fileName);
				int pos = fileName.lastIndexOf("\\/");
				Log.d(LOGTAG, fileName.substring(pos + 1, fileName.length()));
				// 消息类型 1：语音
				serviceManager.sendMessage(userid,1, sender, receiver, title,
						content, uri,fileName.substring(pos + 1, fileName.length()),showOnStatus);
				result = new PluginResult(PluginResult.Status.NO_RESULT);
			} catch (Exception e) {
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION,"输入参数错误");
			}
		}
		else if ("sendPic".equals(action)) {
			try {
				// 前台接口（发送人，收件人，业务路由，图片文件名, 完整路径图片名,消息显示状态,图片宽度，图片高度，图片质量，用户ID）
				
				String sender = data.getString(0);
				String receiver = data.getString(1);
				String title = "来自于" + sender + "的消息";
				String uri = data.getString(2);
				String fileName = data.getString(3);
				Integer showOnStatus = data.getInt(5);
				String imgPath = data.getString(4);
				int pos = fileName.lastIndexOf("\\/");
				// baseDir comes from the same "local" properties loaded at the start of execute.
				String baseDir=pro.getProperty("baseDir");
				int width=data.getInt(6);
				int height=data.getInt(7);
				int quality=data.getInt(8);
				String userid=data.getString(9);
				
				// 转码原始图片
				ImgUtil.transImage(imgPath, baseDir +"/snd/"+fileName, width, height, quality);
				// 文件基地址 +文件路径 + 文件名称  必须与sdCard一致
				String content = Base64.encodeFromFile(baseDir +"/snd/"+fileName);
				// 消息类型 3：图片
				serviceManager.sendMessage(userid,3, sender, receiver, title,
						content, uri,fileName.substring(pos + 1, fileName.length()),showOnStatus);
				result = new PluginResult(PluginResult.Status.NO_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION,"输入参数错误");
			}
		}
		}
		return result;
	}
	/**
	 * Falls back to the default for an empty, whitespace-only or "null" value. Example: data
	 * ["u1"] with position 1 passes the length test (1 >= 1), optString(1) gives "", and "10000"
	 * is returned.
	 */
	private String getArgument(JSONArray args, int position, String defaultString){
		String arg = defaultString;
		if(args.length() >= position) {
			arg = args.optString(position);
			if (arg == null || "null".equals(arg) || "".equals(arg.trim())) {
				arg = defaultString;
			}
		}
		return arg;
	}	
	@Override
	public void onDestroy() {
		// Clears the static context that start and the send actions set, so a later broadcast
		// finds no activity to call into.
		ServiceManager.setContext(null);
	}
}
