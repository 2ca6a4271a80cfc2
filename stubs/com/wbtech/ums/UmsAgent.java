package com.wbtech.ums;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UMS analytics SDK's UmsAgent (the analytics service is not rebuilt): one
 * instance that records what the app gives it, the events ("id", "id=value", "id:json"), the
 * pages, the user identifier and the push client id, with its settings.
 */
public class UmsAgent {
	public enum LogLevel {
		Verbose, Debug, Info, Warn, Error
	}

	private static final UmsAgent INSTANCE = new UmsAgent();

	public final List<String> events = new ArrayList<String>();
	public final List<String> pages = new ArrayList<String>();
	public String userIdentifier;
	public String clientId;
	public String url;
	public boolean debugEnabled;
	public LogLevel debugLevel;
	public boolean resumed;

	public static UmsAgent getInstance() {
		return INSTANCE;
	}

	public void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public void setDebugLevel(LogLevel level) {
		debugLevel = level;
	}

	public void init(Context context, String url) {
		this.url = url;
	}

	public void onPause() {
		resumed = false;
	}

	public void onResume() {
		resumed = true;
	}

	public synchronized void onEvent(String eventId) {
		events.add(eventId);
	}

	public synchronized void onEvent(String eventId, int value) {
		events.add(eventId + "=" + value);
	}

	public synchronized void onEventJSON(String eventId, String json) {
		events.add(eventId + ":" + json);
	}

	public synchronized void postWebPage(String page) {
		pages.add(page);
	}

	public void postUserIdentifier(String userId) {
		userIdentifier = userId;
	}

	public void postCID(String cid) {
		clientId = cid;
	}
}
