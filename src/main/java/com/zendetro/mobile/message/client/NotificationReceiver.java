/*
 * Handles the broadcast whose action is the SHOW_NOTIFICATION string and turns one pushed message
 * into app-side effects. It reads the message fields from the Intent extras and loads settings
 * from the raw "androidpn" properties resource. If a handler class is configured, it hands the
 * message to that handler. Only when the recipient username contains the configured appName does
 * it go on: it decodes Base64 voice or image bodies into messageDir, calls the page function
 * handlerMessage in the DroidGap activity held by ServiceManager, and may post a status-bar
 * notification through Notifier.
 */
package com.zendetro.mobile.message.client;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.apache.cordova.DroidGap;
import org.jivesoftware.smack.util.Base64;

/**
 * This class is to notify the user of messages with NotificationManager.
 * 消息提醒
 */
public final class NotificationReceiver extends BroadcastReceiver {
	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationReceiver.class);

	/**
	 * Created on the first notification that passes the display checks, then reused for later
	 * broadcasts handled by this receiver instance.
	 */
	private Notifier notifier;
	// 消息扩展处理类
	private MessageHandler messageHandler;
	public NotificationReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "NotificationReceiver.onReceive()...");

		String action = intent.getAction();
		// 消息接收
		if ("org.androidpn.client.SHOW_NOTIFICATION".equals(action)) {
			// 获取消息ID
			String notificationId = intent
					.getStringExtra("NOTIFICATION_ID");
			// 获取消息发送人 userid
			String sender = intent.getStringExtra("NOTIFICATION_SENDER");
			// Used only as an argument to Notifier.notify.
			String notificationApiKey = intent
					.getStringExtra("NOTIFICATION_API_KEY");
			// 获取消息标题
			String notificationTitle = intent
					.getStringExtra("NOTIFICATION_TITLE");
			// 获取消息内容
			String notificationMessage= intent
					.getStringExtra("NOTIFICATION_MESSAGE");
			// 消息业务路由地址，用来识别消息处理
			String notificationUri = intent
					.getStringExtra("NOTIFICATION_URI");
			String username = intent
					.getStringExtra("NOTIFICATION_USERNAME");
			// 消息类型：0 文本，1 语音，3 图片
			Integer messageType = intent
					.getIntExtra("NOTIFICATIOM_TYPE", 0);
			// Defaults to 1 when the extra is absent, which is the only value that allows a
			// status-bar notification.
			Integer showOnStatus = intent
					.getIntExtra("SHOW_ON_STATUS", 1);
			String fileName=intent.getStringExtra("NOTIFICATION_FILENAME");
			// 读取配置文件缺省消息提醒
			/**
			 * showInNoticeColumn 是否在信息中心显示
			 * activeApp 环境是否存在期望的Activity
			 */
			Properties props = new Properties();
			
			try {
				// getIdentifier returns 0 when the resource is missing, so openRawResource throws;
				// props then stays empty, appName is null, and the method returns right after the
				// handler step.
				int id = context.getResources().getIdentifier(
						"androidpn", "raw",
						context.getPackageName());
				props.load(context.getResources().openRawResource(id));
			} catch (Exception e) {
				Log.e(LOGTAG, "Could not find the properties file.", e);
			}
			// 获取软件名称
			String appName = props.getProperty("appName");
			// 产生业务消息，自动存放目录
			String messageDir = props.getProperty("messageDir");
			// 是否在信息中心显示
			Boolean showInNoticeColumn = Boolean.valueOf(props.getProperty("showInNoticeColumn"));
			// Boolean.valueOf(null) is false, so a missing key turns the flag off.
			Boolean activeApp = Boolean.valueOf(props.getProperty("activeApp"));
			
			//读取消息扩展类
			String messageHandlerClazz = props.getProperty("messageHandler");
			if(messageHandlerClazz!=null && !"".equals(messageHandlerClazz.trim())){
				try {
					// The handler class is loaded reflectively once per receiver instance and
					// needs a public no-argument constructor; any failure is logged and processing
					// continues.
					if(messageHandler==null){
						Class<?>  clazz = Class.forName(messageHandlerClazz);
						messageHandler = (MessageHandler)clazz.newInstance();
					}
					messageHandler.handleMessage(sender,notificationTitle,notificationMessage,username,notificationUri,fileName);
					
				} catch (Exception e) {
					Log.e(LOGTAG, e.getLocalizedMessage(),e);
				}
			}
			// The handler above has already run before this filter. Example: with appName "chat",
			// username "chat_42" passes and "mail_7" returns here.
			if(appName==null){
				return;
			}
			else if(!username.contains(appName)){
				return;
			}
			else{
				// 解码附件并保存到消息目录
				boolean result=false;
				// Voice (1) and image (3) take the same path: mkdir creates one directory level
				// only, and the Base64 body is written as the file.
				if(messageType.intValue()==1){
					try {
						File file = new File(messageDir);
						if (file.exists() == false) {
							result = file.mkdir();
						}
						else{
							result=true;
						}
					} catch (Exception e) {
	
					}
					// The containment check stops a fileName such as "../x" from writing outside
					// messageDir.
					if (result && isInsideDir(messageDir, messageDir+"/"+fileName)){
						Base64.decodeToFile(notificationMessage, messageDir+"/"+fileName);
					}
				}
				else if(messageType.intValue()==3){
					try {
						File file = new File(messageDir);
						if (file.exists() == false) {
							result = file.mkdir();
						}
						else{
							result=true;
						}
					} catch (Exception e) {
	
					}
					if (result && isInsideDir(messageDir, messageDir+"/"+fileName)){
						Base64.decodeToFile(notificationMessage, messageDir+"/"+fileName);
					}
				}
				// 消息回调处理
				try{
				// The cast throws if the stored context is not a DroidGap; the catch below logs it
				// and display handling still runs.
				DroidGap mainActivity = (DroidGap) ServiceManager.getContext();
				// escapeJs passes null through, so a null field is appended as the literal text
				// null inside its quotes.
				StringBuffer script = new StringBuffer("handlerMessage('");
				// 增加消息标题
				script.append(escapeJs(notificationTitle)).append("','");
				// 增加消息接收人
				script.append(escapeJs(username)).append("','");
				// 增加文件名
				script.append(escapeJs(fileName)).append("','");
				// 执行回调
				if(messageType.intValue()==0){
					script.append(escapeJs(notificationMessage)).append("','");
				}
				else if(messageType.intValue()==1){
					script.append("语音消息").append("','");
				}
				else if(messageType.intValue()==3){
					script.append("图片消息").append("','");
				}
				script.append(escapeJs(notificationUri)).append("');");
				
				if(mainActivity!=null){
					mainActivity.sendJavascript(script.toString());
				}
				
				}
				catch(Exception e){
					Log.e(LOGTAG, "ERROR", e.fillInStackTrace());
				}
					
				// 显示消息
				if(notificationUri.contains("online")){
					// 在线状态不接受
					showInNoticeColumn = false;					
				}
				if (showInNoticeColumn == true && showOnStatus.intValue()==1 && isTopActivity(context)==false) {						
					if (notifier == null) {
						notifier = new Notifier(context);
					}

					// Voice and image bodies are Base64 data, so a fixed label is shown in their
					// place.
					if(messageType.intValue()==0){
						notifier.notify(notificationId, notificationApiKey,
								sender, notificationTitle, notificationMessage,
								notificationUri, activeApp);
					}
					else if(messageType.intValue()==1){
						notifier.notify(notificationId, notificationApiKey,
								sender, notificationTitle, "语音消息",
								notificationUri, activeApp);
					}
					else if(messageType.intValue()==3){
						notifier.notify(notificationId, notificationApiKey,
								sender, notificationTitle, "图片消息",
								notificationUri, activeApp);
					}

				}
			}
		}
	}
	// 判断目标文件是否位于消息目录之内
	private static boolean isInsideDir(String dir, String target){
		try {
			// Canonical paths resolve ".." and symbolic links. Example: dir /sdcard/msg and target
			// /sdcard/msg/../x give /sdcard/x, which fails the prefix test.
			String base = new File(dir).getCanonicalPath();
			String path = new File(target).getCanonicalPath();
			// The trailing separator stops a sibling such as /sdcard/msg2/a from matching the base
			// /sdcard/msg.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			Log.e(LOGTAG, "Invalid message file path.", e);
			return false;
		}
	}
	// 转义字符串，使其可安全放入单引号包围的JavaScript字符串中
	private static String escapeJs(String value){
		if(value==null){
			return null;
		}
		// Backslashes are doubled first, so the escapes added afterwards are not doubled again.
		// Example: it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	protected boolean isTopActivity(Context context){
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the most recent task and compares the package of its top activity with
		// this app's package.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) 
		{
			System.out.println("---------------包名-----------"+tasksInfo.get(0).topActivity.getPackageName());
			//应用程序位于堆栈的顶层
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) 
			{
 				return true;
			}
		}
		return false;
	}

}
