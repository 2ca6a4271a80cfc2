/*
 * Background thread that, every 100 ms until its flag is cleared, hides the system soft keyboard
 * for the activity's web view. The activity must implement KeyboardActivity.
 */
package com.zendetro.mobile.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardThread extends Thread{
	private Activity activity;
	/**
	 * Volatile so that a setFlag call made on another thread is seen by the running loop.
	 */
	private volatile boolean flag;
	
	public KeyboardThread(Activity activity){
		this.activity=activity;
		this.flag=true;
	}
	
	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		while(this.flag){
			try {
				sleep(100);
			} catch (Exception e) {
			} 
			imm.hideSoftInputFromWindow(((KeyboardActivity)activity).getAppView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//keep the system soft keyboard hidden while this keyboard is in use
		}
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
