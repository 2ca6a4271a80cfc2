package com.hyphenate.chat;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Stand-in for the Easemob chat SDK's EMChatRoom: a room of the chat service and its members. */
public class EMChatRoom {
	private final String id;
	private final String name;
	final Set<String> members = new CopyOnWriteArraySet<String>();

	EMChatRoom(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
