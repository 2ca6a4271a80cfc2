package com.fenreren.tianyi;

/**
 * The one setting that points the app's own server addresses elsewhere: the system property
 * tianyi.server, a base such as "http://127.0.0.1:8090". Unset, every address stays the one the
 * code gives.
 */
public final class Servers {
	public static final String PROPERTY = "tianyi.server";

	/** The address with its scheme, host and port replaced by the setting's, when it is set. */
	public static String address(String url) {
		String server = System.getProperty(PROPERTY);
		int authority = url == null ? -1 : url.indexOf("://");
		if (server == null || server.isEmpty() || authority < 0) {
			return url;
		}
		int path = url.indexOf('/', authority + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
