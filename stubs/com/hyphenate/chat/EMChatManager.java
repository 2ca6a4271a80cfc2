package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Easemob chat SDK's EMChatManager: sends messages and hands on those received. */
public class EMChatManager {
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
	private final Map<String, EMConversation> conversations = new ConcurrentHashMap<String, EMConversation>();

	/**
	 * Does nothing in this stub, while the SDK loads the stored conversations into memory here.
	 */
	public void loadAllConversations() {
	}

	public void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	public void sendMessage(EMMessage message) {
		EMChatService.send(message);
	}

	public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null && createIfNotExists) {
			conversation = new EMConversation();
			conversations.put(id, conversation);
		}
		return conversation;
	}

	void deliver(EMMessage message) {
		EMConversation conversation = conversations.get(message.getTo());
		if (conversation != null) {
			conversation.unread.add(message.getMsgId());
		}
		for (EMMessageListener listener : listeners) {
			listener.onMessageReceived(Collections.singletonList(message));
		}
	}
}
