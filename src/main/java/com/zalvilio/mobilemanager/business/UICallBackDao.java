package com.zalvilio.mobilemanager.business;

/**
 * What a request hands its answer to: the JSONObject the server sent, or null when the request
 * failed.
 */
public interface UICallBackDao {
	void callBack(Object responseJson);
}
