/*
 * App-wide fixed strings: a version-update broadcast action, client identifiers and keys, and the
 * server and helper URLs.
 */
package com.zalvilio.mobilemanager.util;

public class Constants {
	public final static String updateVersionBraod = "com.cndata.updateVersion";
	
	public final static String VERSION_NUMBER ="2";
	public final static String APP_ID ="APP_ID_PLACEHOLDER";
	public final static String CLIENT_TYPE ="android";
	public final static String PASSWORD_KEY= "PASSWORD_KEY_PLACEHOLDER";
	

	public final static String SERVERURL = "http://203.0.113.10/agent/2";
	public final static String SERVERURLLOGIN= "http://203.0.113.10/agent/1";
	public final static String URL_LOITERNET = "http://203.0.113.10/agent/1/more/prevent_loiter_net.html";
	
	/**
	 * A format pattern whose %s placeholder is filled with a single argument through String.format
	 * before the URL is used.
	 */
	public final static String URL_MAC ="http://mac.51240.com/%s__mac/";
	public final static String URL_MACLOCAL ="http://203.0.113.10/agent/2/ieeeMac/ieeeMacList.json";
	public final static String URL_IMAGESERVER ="http://203.0.113.10/srmc";
}
