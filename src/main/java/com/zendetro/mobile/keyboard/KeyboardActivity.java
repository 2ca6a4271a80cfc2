/*
 * Contract an activity meets so keyboard code reaches its handler and web view.
 */
package com.zendetro.mobile.keyboard;

import android.webkit.WebView;

public interface KeyboardActivity {

	public KeyBoardHandler getKeyBoardHandler();
	
	public WebView getAppView();
}
