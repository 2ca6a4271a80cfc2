package com.gardatix.tksdk;

import org.json.JSONObject;

/**
 * The answer of a mall call: whether the service did it, and its content (the data asked for, or
 * the reason it refused). A call that failed on the way gives result false and the failure.
 */
public class Response {
	protected String method;
	protected boolean result;
	protected Object content;

	/** The service's answer, {"result": true|false, "content": ...}. */
	public Response(JSONObject jsonResp) {
		this.result = jsonResp.optBoolean("result");
		this.content = jsonResp.has("content") ? jsonResp.opt("content") : jsonResp;
	}

	public Response(String method, String message) {
		this.method = method;
		this.result = false;
		this.content = message;
	}

	public boolean isResult() {
		return result;
	}

	public Object getContent() {
		return content;
	}
}
