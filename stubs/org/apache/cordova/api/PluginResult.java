package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Cordova 2.x API's PluginResult: Cordova 10's PluginResult under its old name,
 * with the constructors the older plugins call; Status holds Cordova 10's statuses in their order.
 */
public class PluginResult extends org.apache.cordova.PluginResult {
	public enum Status {
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
		MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR;

		org.apache.cordova.PluginResult.Status status() {
			return org.apache.cordova.PluginResult.Status.values()[ordinal()];
		}
	}

	public PluginResult(Status status) {
		super(status.status());
	}

	public PluginResult(Status status, String message) {
		super(status.status(), message);
	}

	public PluginResult(Status status, JSONArray message) {
		super(status.status(), message);
	}

	public PluginResult(Status status, JSONObject message) {
		super(status.status(), message);
	}

	public PluginResult(Status status, int i) {
		super(status.status(), i);
	}

	public PluginResult(Status status, boolean b) {
		super(status.status(), b);
	}
}
