package cordova.main;

import org.apache.cordova.CordovaWebView;

/**
 * An activity that provides a custom keyboard handler and its
 * Cordova web view.
 */
public interface KeyboardActivity
{		
	/**
	 * KeyBoardHandler and KeyboardThread cast their activity to this interface, so that activity
	 * must implement it.
	 */
	public KeyBoardHandler getKeyBoardHandler();
	public CordovaWebView getAppView();
}
