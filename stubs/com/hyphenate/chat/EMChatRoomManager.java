package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Easemob chat SDK's EMChatRoomManager: joins and leaves rooms of the chat service. */
public class EMChatRoomManager {
	private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<EMChatRoomChangeListener>();

	/**
	 * Answers at once on the calling thread in this stub, with no server, while the SDK joins
	 * asynchronously and calls back from its own thread.
	 */
	public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null) {
			callback.onError(EMChatService.USER_NOT_LOGIN, "User is not logged in");
		} else if (roomId == null || roomId.isEmpty()) {
			callback.onError(EMChatService.CHATROOM_INVALID_ID, "Invalid chat room id");
		} else {
			callback.onSuccess(EMChatService.join(roomId, user));
		}
	}

	public EMChatRoom getChatRoom(String roomId) {
		return EMChatService.room(roomId);
	}

	public void leaveChatRoom(String roomId) {
		String user = EMClient.getInstance().getCurrentUser();
		if (roomId != null && user != null) {
			EMChatService.leave(roomId, user);
		}
	}

	public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChatRoomListener(EMChatRoomChangeListener listener) {
		listeners.remove(listener);
	}

	void memberJoined(EMChatRoom room, String user) {
		for (EMChatRoomChangeListener listener : listeners) {
			listener.onMemberJoined(room.getId(), user);
		}
	}

	void memberExited(EMChatRoom room, String user) {
		for (EMChatRoomChangeListener listener : listeners) {
			listener.onMemberExited(room.getId(), room.getName(), user);
		}
	}
}
