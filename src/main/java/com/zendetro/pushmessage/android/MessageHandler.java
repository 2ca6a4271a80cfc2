/*
 * Receives the callbacks that AMQPClient's channel listeners and consumer thread forward. A
 * delivered message is parsed as JSON and sent to the web view as a handleMessage JavaScript call
 * when an activity exists. It is then shown as a status-bar notification through Notifier if
 * requested, and finally reported with sendCallback. A channel shutdown not caused by the service
 * disconnects and restarts the service. setPushMessageService must be called before any callback
 * arrives, because both paths use that field.
 */
package com.zendetro.pushmessage.android;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.ShutdownSignalException;

import org.json.JSONObject;

public class MessageHandler {
	private static final String LOGTAG = LogUtil
			.getLogTag(MessageHandler.class);
	protected PushMessageService pushMessageService;

	public void handleShutdown(ShutdownSignalException cause) {
		// Any exception during the restart is dropped.
		if(!pushMessageService.isClosedByService()){
			try {
				pushMessageService.disconnect();
				pushMessageService.start();
			} catch (Exception e) {
				
			}
		}
	}
	
	public  void setPushMessageService(
			PushMessageService pushMessageService) {
		this.pushMessageService = pushMessageService;
	}

	/**
	 * The confirm, nack and return hooks do nothing here, so those events are dropped unless a
	 * subclass overrides them.
	 */
	public void handleAck(long delevryId, boolean multi){
		
	}
	
	public void handleNack(long delevryId, boolean multi){
		
	}
	
	public void handleReturn(int replyCode, String replyText,
			String exchange, String routingKey, AMQP.BasicProperties properties,
			byte[] body){
		
	}
	
	public void handleDelivery(String message){
		 try {
			 	// getString and getBoolean throw on a missing key, so a message lacking any of
			 	// these fields is logged and skipped, with no notification and no sendCallback.
			 	JSONObject json = new JSONObject(message);
				final String title = json.getString("title");
				String text = json.getString("message");
				String sender = json.getString("sender");
				final String messageId = json.getString("id");
				String sentTime = json.getString("sentTime");
				String uri = json.getString("uri");
				Boolean activeApp = json.getBoolean("activeApp");
				String extProperties = null;
				try{
					// properties is optional; when it is absent or not an object, extProperties
					// stays null.
					JSONObject js = json.getJSONObject("properties");
					extProperties = js.toString();
				}catch(Exception e){
					
				}
				if(PushMessagePlugin.getActivity() != null){
					// Each argument is escaped into a single-quoted literal; for example, a title
					// of it's becomes handleMessage('it\'s',...), so the quote cannot end the
					// string early.
					StringBuffer statement = new StringBuffer("handleMessage('");
					statement.append(escapeJs(title)).append("','")
					.append(escapeJs(sender)).append("','")
					.append(escapeJs(text)).append("','")
					.append(escapeJs(extProperties)).append("','")
					.append(escapeJs(sentTime)).append("','")
					.append(escapeJs(uri))
					.append("')");
					PushMessagePlugin.getActivity().sendJavascript(
							statement.toString());
				}
				/*
				 * 通知
				 */
				Boolean showOnStatus = json.getBoolean("showOnStatus");
				if(showOnStatus){
					Notifier notifier = new Notifier(
							pushMessageService.getApplicationContext());
					notifier.notify(title, text, sender, sentTime, uri, extProperties, activeApp);
				}
				//发送回调
				pushMessageService.sendCallback(messageId);
			} catch (Exception ex) {
				LogUtil.error(LOGTAG, ex.getLocalizedMessage(), ex);
			}
	}

	// 转义单引号字符串中的特殊字符，防止脚本注入
	private static String escapeJs(String value){
		if(value == null){
			return null;
		}
		// Backslashes are doubled first, so the backslashes added afterwards for quotes and line
		// breaks are not doubled again.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
	}
}
