package com.zendetro.mobile.keyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

/**
 * Builds and drives the custom keyboard shown over the activity. A message with what 1 shows it
 * and -1 hides it; key presses go to JS through the plugin given to setKeyboardPlugin.
 */
public class KeyBoardHandler extends Handler {
	public boolean isnun = false;
	public boolean isupper = false;
	public Boolean isShow = false;
	private KeyboardThread thread;
	private Keyboard letterKeyboard, numberKeyboard;
	private KeyboardView keyboardView;
	/**
	 * act, plugin and domId are static and shared by all instances; each new handler replaces act.
	 */
	private static Activity act;
	private FrameLayout layout;
	private Integer origHeight;// the original height of LayoutView
	private static KeyboardPlugin plugin;
	private static String domId;
	private String showType;// the way the keyboard is showed
	
	public KeyBoardHandler(Activity act) {
		KeyBoardHandler.act = act;
	}
	
	// The response action when a key is clicked
	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
			
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Any key press stops the KeyboardThread, so it stops hiding the system soft keyboard.
			thread.setFlag(false);
			if(primaryCode==Keyboard.KEYCODE_DONE){//The key of hide keyboard
				hideKeyboard();
			}
			else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Each JS call targets the domId from the latest show message.
				StringBuffer js = new StringBuffer("navigator.keyboard.backspace('");
				js.append(domId).append("');");
				plugin.sendJavascript(js.toString());
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
				// Shift only changes case on the letter keyboard, and that keyboard is shown after it.
				changeKey();
				keyboardView.setKeyboard(letterKeyboard);
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				if (isnun) {
					isnun = false;
					keyboardView.setKeyboard(letterKeyboard);
				} else {
					isnun = true;
					keyboardView.setKeyboard(numberKeyboard);
				}
			} else if(primaryCode==57419) { // a left arrow
				StringBuffer js = new StringBuffer("navigator.keyboard.goLeft('");
				js.append(domId).append("');");
				plugin.sendJavascript(js.toString());
			} else if(primaryCode==57421) { // a right arrow
				StringBuffer js = new StringBuffer("navigator.keyboard.goRight('");
				js.append(domId).append("');");
				plugin.sendJavascript(js.toString());
			} else {
				StringBuffer js = new StringBuffer(
						"navigator.keyboard.append('");
				// Any other code is sent as one character, e.g. 97 becomes 'a'; a backslash or a
				// quote is escaped for the quoted JS string.
				js.append(domId).append("','").append(Character.toString((char) primaryCode).replace("\\", "\\\\").replace("'", "\\'")).append("');");
				plugin.sendJavascript(js.toString());
			}
		}
	};

	@Override
	public void handleMessage(Message msg) {//Handle the message
		// The views are built on the first message of any kind and reused after that. The letter
		// keyboard comes from the qwerty XML resource and the number keyboard from symbols.
		if (keyboardView == null) {
			int symbolsId = act.getResources().getIdentifier("symbols", "xml",
					act.getPackageName());
			numberKeyboard = new Keyboard(act.getApplicationContext(), symbolsId);
			int qwertyId = act.getResources().getIdentifier("qwerty", "xml",
					act.getPackageName());
			letterKeyboard = new Keyboard(act.getApplicationContext(), qwertyId);

			layout = new FrameLayout(act.getApplicationContext());
			keyboardView = new KeyboardView(act.getApplicationContext(), null);
			keyboardView.setEnabled(true);
			keyboardView.setPreviewEnabled(true);
			keyboardView.setOnKeyboardActionListener(listener);

			// Full width, its own height, pinned to the bottom of a full-screen overlay.
			FrameLayout.LayoutParams lp_Left_Bottom = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_Left_Bottom.bottomMargin = 0;
			lp_Left_Bottom.gravity = Gravity.BOTTOM;
			layout.addView(keyboardView, lp_Left_Bottom);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			act.addContentView(layout, params);
		}

		if (msg.what == 1) {
			// A new thread starts on every show, and the field then refers only to the newest one,
			// so the one before it is stopped first.
			if (thread != null) {
				thread.setFlag(false);
			}
			thread = new KeyboardThread(act);
			thread.start();
			
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) msg.obj;
			String type = map.get("type");
			domId = map.get("domId");
			showType=map.get("showType");
			// Any other type keeps whichever keyboard was shown before.
			if ("number".equals(type)) {
				keyboardView.setKeyboard(numberKeyboard);
				isnun = true;
			}else if("letter".equals(type)){
				keyboardView.setKeyboard(letterKeyboard);
				isnun = false;
			}
			showKeyboard();//show the keyboard
			isShow=true;
		} else if (msg.what == -1) {
			if (keyboardView != null) {
				hideKeyboard();
				isShow=false;
			}
			if (thread != null ) {
				thread.setFlag(false);
			}
		}
	}
	
	//change the keyboard between upper mode and lower mode
	private void changeKey() {
		// A letter and its other case differ by 32 in code: 'a' is 97 and 'A' is 65. The key code
		// is shifted along with the label so typing matches what is shown.
		List<Keyboard.Key> keylist = letterKeyboard.getKeys();
		if (isupper) {
			isupper = false;
			for (Keyboard.Key key : keylist) {
				if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					key.codes[0] = key.codes[0] + 32;
				}
			}
		} else {
			isupper = true;
			for (Keyboard.Key key : keylist) {
				if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
				}
			}
		}
	}

	/**
	 * show the keyboard and remember the original height of the app view if needed
	 */
	public void showKeyboard(){
		// Only a hidden view is shown, so a repeated show leaves origHeight unchanged. For
		// showType 1 or 2 the activity must implement KeyboardActivity, or the cast throws.
		int res = this.keyboardView.getVisibility();
		if (res == View.GONE || res == View.INVISIBLE) {
			this.keyboardView.setVisibility(View.VISIBLE);
			if(!"0".equals(showType)){
				if("1".equals(showType)){
					KeyboardActivity ka=(KeyboardActivity)act;
					WebView webView=ka.getAppView();
					origHeight=webView.getHeight();
				}else if("2".equals(showType)){
					KeyboardActivity ka=(KeyboardActivity)act;
					WebView webView=ka.getAppView();
					origHeight=webView.getHeight();
				}
			}
			
		}
	}
	
	/**
	 * hide the keyboard
	 */
	public void hideKeyboard(){
		int res=this.keyboardView.getVisibility();
		if(res == View.VISIBLE){
			this.keyboardView.setVisibility(View.INVISIBLE);
			
		}
	}
	
	/**
	 * To judge if the key is a letter
	 * @param str
	 * @return
	 */
	private boolean isword(String str) {
		// Matches any run of the alphabet, so a one-letter label of either case counts as a
		// letter.
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		if (wordstr.indexOf(str.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Set the instance of KeyboardPlugin for communicate with JS
	 * @param plugin
	 */
	public static void setKeyboardPlugin(KeyboardPlugin plugin){
		KeyBoardHandler.plugin=plugin;
	}
}
