package com.zendetro.mobile.message.client;

/**
 * The extension point of NotificationReceiver: the class named by the messageHandler property is
 * created with its public no-argument constructor and gets every message received. This base
 * class does nothing with it.
 */
public class MessageHandler {

	public MessageHandler() {
	}

	public void handleMessage(String sender, String title, String message, String username, String uri,
			String fileName) {
	}
}
