package com.kepler.jd.login;

import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

/**
 * Stand-in for the JD Kepler SDK's KeplerApiManager (JD's shop and its web page are not rebuilt):
 * opening a JD page returns as the SDK does once its page is shown.
 */
public class KeplerApiManager {
	private static final WebViewService WEB_VIEW_SERVICE = new WebViewService();

	public static WebViewService getWebViewService() {
		return WEB_VIEW_SERVICE;
	}

	public static class WebViewService {
		public void openJDUrlWebViewPage(String url, String title) throws KeplerBufferOverflowException {
		}
	}
}
