package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * Stand-in for the Easemob chat SDK's EMClient: this process's client of the chat service
 * (EMChatService), logged in as one user at a time.
 */
public class EMClient {
	private static final EMClient instance = new EMClient();

	private final EMChatManager chatManager = new EMChatManager();
	private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
	private final EMGroupManager groupManager = new EMGroupManager();
	private volatile String currentUser;

	public static EMClient getInstance() {
		return instance;
	}

	/**
	 * Answers on the caller's thread before returning, whereas the real EMClient logs in on a
	 * background thread and calls back from there.
	 */
	public synchronized void login(String username, String password, EMCallBack callback) {
		int code = currentUser != null ? EMChatService.USER_ALREADY_LOGIN : EMChatService.check(username, password);
		if (code != 0) {
			callback.onError(code, code == EMChatService.USER_ALREADY_LOGIN ? "User is already login"
					: code == EMChatService.USER_NOT_FOUND ? "User dosn't exist" : "Invalid password");
			return;
		}
		currentUser = username;
		callback.onSuccess();
	}

	public synchronized int logout(boolean unbindToken) {
		currentUser = null;
		return 0;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMChatRoomManager chatroomManager() {
		return chatroomManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}
}
