/*
 * Drives a custom on-screen keyboard drawn over the activity's content, controlled by Handler
 * messages: what 1 shows it for a page element, and what -1 hides it. Key presses are turned into
 * navigator.keyboard JavaScript calls, run through the plugin given to setKeyboardPlugin. Each
 * show starts a KeyboardThread that keeps the system soft keyboard hidden, and the next key press,
 * hide or show stops it. The activity has to implement KeyboardActivity, because showKeyboard
 * reads the web view height through it.
 */
package cordova.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cordova.plugins.PluginUtils;

import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

@SuppressLint("DefaultLocale")
public class KeyBoardHandler  extends Handler {
	private KeyboardView keyboardView;
	private Keyboard qwertyKeyboard;
	private Keyboard symbolsKeyboard;
	/**
	 * True while the symbols layout is shown and false for qwerty; KEYCODE_MODE_CHANGE flips it.
	 */
	public boolean isnun = false;
	/**
	 * Current case of the letter keys in qwertyKeyboard; changeKey flips it together with their
	 * labels and codes.
	 */
	public boolean isupper = false;
	/**
	 * Id of the page element that receives input; it is passed to every navigator.keyboard call.
	 */
	private String domId;
	/**
	 * Needed to run the JavaScript; it has to be set through setKeyboardPlugin before any key is
	 * pressed.
	 */
	private CordovaPlugin plugin;
	
	private String showType;
	private FrameLayout layout;
	public Boolean isShow = false;
	/**
	 * Height of the web view when the keyboard was last shown with showType 1 or 2.
	 */
	private Integer origHeight;
	private KeyboardThread thread;
	private Activity act;
	
	public KeyBoardHandler(Activity mact){ 
		this.act = mact;
	}
	@Override
	public void handleMessage(Message msg) {
		
		// The views are built on the first message of either kind, from the xml resources named
		// symbols and qwerty in the app package, and the frame is added over the activity's
		// content only once.
		if(keyboardView == null){
			int symbolsId = act.getResources().getIdentifier("symbols","xml", act.getPackageName());  
			symbolsKeyboard = new Keyboard(act.getApplicationContext(), symbolsId);    
			int qwertyId = act.getResources().getIdentifier("qwerty","xml", act.getPackageName());  
			qwertyKeyboard = new Keyboard(act.getApplicationContext(),qwertyId);   
			layout = new FrameLayout(act.getApplicationContext());
			keyboardView = new KeyboardView(act.getApplicationContext(), null);
			keyboardView.setEnabled(true);
			keyboardView.setPreviewEnabled(true);
			keyboardView.setOnKeyboardActionListener(this.listener);
			FrameLayout.LayoutParams lp_Left_Bottom = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp_Left_Bottom.bottomMargin = 0;
			lp_Left_Bottom.gravity = Gravity.BOTTOM;
			layout.addView(keyboardView,lp_Left_Bottom);
			// The frame covers the content, and Gravity.BOTTOM pins the keyboard to its bottom.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  
			act.addContentView(layout, params);  
		}
		
		// The show message carries a map with type, domId and showType.
		if(msg.what == 1){
			// This thread keeps hiding the system soft keyboard until a key press, a hide
			// message or the next show message stops it.
			if(thread != null){
				// Stopping the previous thread keeps a single loop hiding the system keyboard.
				thread.setFlag(false);
			}
			thread = new KeyboardThread(act);
			thread.start();
			Map map = (Map) msg.obj;
			String type = (String)map.get("type");
			this.domId =  (String)map.get("domId");
			this.showType = (String)map.get("showType");
			// Any other type keeps the layout and isnun from the previous show.
			if("number".equals(type)){
				keyboardView.setKeyboard(symbolsKeyboard); 
				this.isnun = true ;
			}else if("letter".equals(type)){
				keyboardView.setKeyboard(qwertyKeyboard); 
				this.isnun = false;
			}
			showKeyboard();
			this.isShow = true ;
		}else if(msg.what == -1){
			if(keyboardView != null){
				hideKeyboard();	
				this.isShow = false;
				
			}
			if(thread != null){
				thread.setFlag(false);	
			}
		}
	}
	
	/**
	 * Example: going to lower case, a key labelled Q with code 81 becomes q with code 113; going
	 * to upper case subtracts 32 again.
	 */
	private void changeKey(){    
		List<Keyboard.Key> keylist = qwertyKeyboard.getKeys();
		if(this.isupper == true){
		    this.isupper = false;
			for (Keyboard.Key key : keylist) {  
			    if(key.label != null  && isword(key.label.toString())) {  
			    	key.label = key.label.toString().toLowerCase();    
			    	key.codes[0] += 32; 
			    }  
			}
		}else{
			this.isupper = true;
			for (Keyboard.Key key : keylist) {  
			    if(key.label != null && isword(key.label.toString())) {  
			    	key.label = key.label.toString().toUpperCase();    
			    	key.codes[0] -= 32;    
			    }  
			  }
		}
	}
	
	/**
	  * 显示键盘并记录web view的原始高度
	  */
	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		// Only a hidden keyboard is made visible and records origHeight, so a second show while it
		// is visible changes nothing here. A showType of 0 or any other value records no height.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
			if(!"0".equals(this.showType)){
				if("1".equals(this.showType) ){
					KeyboardActivity cordovaActivity = (KeyboardActivity) act;
			        CordovaWebView appView = cordovaActivity.getAppView();
			        this.origHeight = appView.getView().getHeight();
				}else if("2".equals(this.showType)){
					KeyboardActivity cordovaActivity = (KeyboardActivity) act;
			        CordovaWebView appView = cordovaActivity.getAppView();
			        this.origHeight = appView.getView().getHeight();
				}
			}
		}
	}
	
	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			// INVISIBLE keeps the view's layout space; showKeyboard accepts this state as well as
			// GONE.
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}
	
	private boolean isword(String str){
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		// Any label found inside the alphabet counts, whatever its case: Q matches at index 16,
		// while 123 or a name like Shift does not.
		if (wordstr.indexOf(str.toLowerCase()) > -1) {      
            return true;      
        }      
        return false;      
	}
	
	// 转义字符以便放入单引号的JS字符串中
	private static String escapeJs(String str){
		// Backslashes are escaped first, so the backslashes added for quotes and line breaks are
		// not doubled again. Example: it's becomes it\'s.
		return str.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Any key press ends the hiding thread started by the last show.
			thread.setFlag(false);   
			if(primaryCode == Keyboard.KEYCODE_DONE){//完成   
				// Done hides the view directly, without going through a -1 message.
				hideKeyboard();
			}else if(primaryCode == Keyboard.KEYCODE_DELETE){//删除
				StringBuffer js = new StringBuffer();
				js.append("navigator.keyboard.backspace('").append(domId).append("');");
				PluginUtils.exeuteScript(plugin, js.toString());
			}else if(primaryCode == Keyboard.KEYCODE_SHIFT){//大小写切换
				changeKey();    
				// Setting the same layout again makes the view show the changed labels.
				keyboardView.setKeyboard(qwertyKeyboard); 
			}else if(primaryCode == Keyboard.KEYCODE_MODE_CHANGE){//字母与符号键盘切换
				if(isnun){    
					isnun = false;
					keyboardView.setKeyboard(qwertyKeyboard);  
				}else{    
					isnun = true;
					keyboardView.setKeyboard(symbolsKeyboard);   
				} 
			}else if(primaryCode == 57419){//光标左移
				StringBuffer js = new StringBuffer();
				js.append("navigator.keyboard.goLeft('").append(domId).append("');");
				PluginUtils.exeuteScript(plugin, js.toString());
			}else if(primaryCode == 57421){//光标右移
				StringBuffer js = new StringBuffer();
				js.append("navigator.keyboard.goRight('").append(domId).append("');");
				PluginUtils.exeuteScript(plugin, js.toString());
			}else{      
					StringBuffer js = new StringBuffer();
					// Any other code is sent as the single character it encodes; for example, code
					// 97 appends 'a' to the element named by domId.
					js.append("navigator.keyboard.append('").append(domId).append("','").append(escapeJs(Character.toString((char)primaryCode))).append("');");
					PluginUtils.exeuteScript(plugin, js.toString());
			}    
		} 
		@Override
		public void onPress(int arg0) {    
		}   

		@Override
		public void onRelease(int primaryCode) {  
		}
		 
		@Override
		public void onText(CharSequence text) {    
		}  

		@Override
		public void swipeDown() {   
		}  

		@Override  
		public void swipeLeft() {  
		}  

		@Override  
		public void swipeRight() {    
		}  

		@Override  
		public void swipeUp() {   
		}  
	};
	
	public void setKeyboardPlugin(CordovaPlugin keyboardplugin){
		this.plugin = keyboardplugin;
	}
}
