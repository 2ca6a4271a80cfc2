package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/** Stand-in for the Easemob chat SDK's EMMessageListener: messages that reach the logged-in user. */
public interface EMMessageListener {
	void onMessageReceived(List<EMMessage> messages);

	void onCmdMessageReceived(List<EMMessage> messages);

	void onMessageRead(List<EMMessage> messages);

	void onMessageDelivered(List<EMMessage> messages);

	void onMessageChanged(EMMessage message, Object change);
}
