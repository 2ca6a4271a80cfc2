package com.hyphenate.chat;

/** Stand-in for the Easemob chat SDK's EMGroupManager: the app is in no groups. */
public class EMGroupManager {
	public void loadAllGroups() {
	}
}
