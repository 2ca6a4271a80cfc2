/*
 * Runs while its flag stays true, and every 100 ms asks the input method manager to hide the
 * system soft keyboard from the web view's window. setFlag(false) ends the loop after its current
 * pass. The activity has to implement KeyboardActivity.
 */
package cordova.main;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardThread extends Thread {
	private Activity activity;
	private boolean flag;
	
	public KeyboardThread(Activity activity){
		this.activity = activity;
		this.flag = true;
	}
	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		while(this.flag){
			try {
			    Thread.sleep(100);
			} catch (Exception e) {     
			}  
			 
			imm.hideSoftInputFromWindow(((KeyboardActivity)activity).getAppView().getView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * @param flag the flag to set
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
