/*
 * Shares the recognition outcome between threads: every accessor except getDefaultErrorMsg locks
 * the instance. clear sets both fields back to null, so getCode answers null again until the next
 * setCode.
 */
package com.ralviria.ZTMobile.plugin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音识别的结果 {"code":..., "result":[...]}: code "0" 识别成功(result 为识别出的文字),
 * "-1" 用户取消, "-2" 没有语音识别程序, "-3" 识别出错; 未得出结果前 code 为 null.
 */
public class Response {
	private String code;
	private ArrayList<String> result;

	public synchronized void clear() {
		code = null;
		result = null;
	}

	public synchronized String getCode() {
		return code;
	}

	public synchronized void setCode(String code) {
		this.code = code;
	}

	public synchronized void setResult(ArrayList<String> result) {
		this.result = result;
	}

	/**
	 * Builds the error answer from constants without touching the stored fields, so it takes no
	 * lock.
	 */
	public String getDefaultErrorMsg() {
		return json("-3", null);
	}

	@Override
	public synchronized String toString() {
		return json(code, result);
	}

	/**
	 * A null code becomes JSON null and a null list an empty array, so a cleared instance gives
	 * code null with result [].
	 */
	private static String json(String code, ArrayList<String> result) {
		try {
			JSONObject json = new JSONObject();
			json.put("code", code == null ? JSONObject.NULL : code);
			json.put("result", result == null ? new JSONArray() : new JSONArray(result));
			return json.toString();
		} catch (Exception e) {
			// A JSONException is rethrown unchecked, so callers need not handle a checked
			// exception.
			throw new IllegalStateException(e);
		}
	}
}
