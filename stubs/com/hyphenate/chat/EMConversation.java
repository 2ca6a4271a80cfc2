package com.hyphenate.chat;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Stand-in for the Easemob chat SDK's EMConversation: the unread messages of one chat. */
public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	final Set<String> unread = new CopyOnWriteArraySet<String>();

	public void markAllMessagesAsRead() {
		unread.clear();
	}

	public void markMessageAsRead(String msgId) {
		unread.remove(msgId);
	}
}
