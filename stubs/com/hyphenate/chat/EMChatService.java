package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Easemob chat service itself (a chat server is not rebuilt), part of the
 * com.hyphenate stand-in: the accounts that the app's server registers, the chat rooms with their
 * members and messages, and delivery to the one client of this process, EMClient. Other members of
 * a room (other phones) join, leave and send through join, leave and send.
 */
public class EMChatService {
	static final int USER_ALREADY_LOGIN = 200;
	static final int USER_NOT_LOGIN = 201;
	static final int INVALID_PASSWORD = 202;
	static final int USER_NOT_FOUND = 204;
	static final int CHATROOM_INVALID_ID = 600;

	private static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private static final Map<String, EMChatRoom> rooms = new ConcurrentHashMap<String, EMChatRoom>();
	private static final Map<String, List<EMMessage>> messages = new ConcurrentHashMap<String, List<EMMessage>>();

	/** Registers a user, or gives it a new password, as the app's server does. */
	public static void createAccount(String user, String password) {
		accounts.put(user, password);
	}

	static int check(String user, String password) {
		String known = user == null ? null : accounts.get(user);
		return known == null ? USER_NOT_FOUND : known.equals(password) ? 0 : INVALID_PASSWORD;
	}

	static EMChatRoom room(String roomId) {
		return roomId == null ? null : rooms.get(roomId);
	}

	/** Adds the user to the room, made on its first join, and tells the client's listeners. */
	public static synchronized EMChatRoom join(String roomId, String user) {
		EMChatRoom room = rooms.get(roomId);
		if (room == null) {
			room = new EMChatRoom(roomId, roomId);
			rooms.put(roomId, room);
			messages.put(roomId, new CopyOnWriteArrayList<EMMessage>());
		}
		if (room.members.add(user) && inRoom(room, user)) {
			EMClient.getInstance().chatroomManager().memberJoined(room, user);
		}
		return room;
	}

	public static synchronized void leave(String roomId, String user) {
		EMChatRoom room = room(roomId);
		if (room != null && room.members.remove(user) && inRoom(room, user)) {
			EMClient.getInstance().chatroomManager().memberExited(room, user);
		}
	}

	/** Keeps a message that a member sends to its room and hands it to the client when it is in the room. */
	public static void send(EMMessage message) {
		EMChatRoom room = room(message.getTo());
		if (room == null || !room.members.contains(message.getFrom())) {
			return;
		}
		messages.get(room.getId()).add(message);
		if (inRoom(room, message.getFrom())) {
			EMClient.getInstance().chatManager().deliver(message);
		}
	}

	public static List<String> members(String roomId) {
		EMChatRoom room = room(roomId);
		return room == null ? new ArrayList<String>() : new ArrayList<String>(room.members);
	}

	public static List<EMMessage> messages(String roomId) {
		List<EMMessage> list = roomId == null ? null : messages.get(roomId);
		return list == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(list);
	}

	/** Whether this process's logged-in user, other than the one acting, is in the room. */
	private static boolean inRoom(EMChatRoom room, String actor) {
		String user = EMClient.getInstance().getCurrentUser();
		return user != null && !user.equals(actor) && room.members.contains(user);
	}
}
