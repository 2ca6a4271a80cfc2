/*
 * Cordova plugin serving two JavaScript actions. openBrowser starts WebPageActivity with a URL,
 * title and display options read leniently from the argument array. scanZebra starts
 * ZebraCaptureActivity for a result and keeps the callback open. onActivityResult answers the
 * callback id stored by execute with the scanned text, or with the CANCELED code. Because execute
 * overwrites callbackId on every call, a call made while a scan is open sends that scan's answer
 * to the newer callback.
 */
package org.apache.cordova;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class BrowserManager extends Plugin {

    public static final int OK = 0;
	/**
	 * Sent by failPicture as the error text "1" when the scan activity returns RESULT_CANCELED.
	 */
	public static final int CANCELED = 1;
	
	public String callbackId;
	
    /**
     * Returns OK with an empty message for openBrowser and for any unknown action, ERROR when
     * openBrowser lacks a URL or title at index 0 or 1, and a kept NO_RESULT for scanZebra.
     */
    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        PluginResult.Status status = PluginResult.Status.OK;
        String result = "";
        this.callbackId = callbackId;
        try {
    		Log.d("...jsonarray to string", args.toString());
            if(action.equals("openBrowser")) {
            	try {
	            	boolean isToolVisable = false;
	            	String headerbg = "", toolbg = "";
	            	int scale;
	            	boolean isBackButtonDetected = false;
	            	// a non-numeric fourth argument carries the back button flag instead of the scale
	            	boolean hasScale = true;
	            	// Index 3 holds either the scale or the back-button flag: ["u","t",true,80]
	            	// gives scale 80, while ["u","t",false,true] makes getInt throw, so scale
	            	// falls back to 100 and the flag is read from index 3 as true.
	            	try {
	            		scale = args.getInt(3);
            		} catch(Exception e) {
            			scale = 100;
            			hasScale = false;
            			try {
            				isBackButtonDetected = args.getBoolean(3);
            			} catch(Exception e1) {}
	            	}
	            	// Only with a numeric scale are the style array at index 4 and the flag at
	            	// index 5 read; each missing piece keeps its empty or false default.
	            	if(hasScale) {
		            	try{
		            		JSONArray styleArr = args.getJSONArray(4);
		            		try {
		            			headerbg = styleArr.getString(0);
		            		} catch(Exception e) {}
		            		try {
		            			toolbg = styleArr.getString(1);
	            			} catch(Exception e) {}
		            	} catch(Exception e) {
		            		
		            	}
		            	
		            	// From five arguments up, the flag comes from index 5:
		            	// ["u","t",true,80,["#fff","#000"],true] yields header "#fff", toolbar
		            	// "#000" and a true flag.
		            	try {
		            		if(args.length() == 4) {
		            			isBackButtonDetected = args.getBoolean(3);
		            		} else if(args.length() >= 4) {
		            			isBackButtonDetected = args.getBoolean(5);
		            		}
		            	} catch(Exception e) {}
	            	}
					try{ 
						isToolVisable = args.getBoolean(2);
					} catch(Exception e) {}
					this.openBrowser(args.getString(0), args.getString(1), isToolVisable, scale,
							headerbg, toolbg, isBackButtonDetected);
            	} catch(Exception e) {
            		return new PluginResult(PluginResult.Status.ERROR);
            	}
			} 
			if(action.equals("scanZebra")) {
				// the scan's text comes later, through onActivityResult
				this.scanZebra();
				// Keeping the callback lets the later success or error on callbackId still reach
				// the JavaScript side.
				PluginResult pending = new PluginResult(PluginResult.Status.NO_RESULT);
				pending.setKeepCallback(true);
				return pending;
			}
            return new PluginResult(status, result);
        } catch (Exception e) {
        	
        }
        return new PluginResult(PluginResult.Status.ERROR);
    }
    
    private void initHeaderToolBG(String headerbg, String toolbg, JSONArray args) {
    	try {
    		JSONArray styleArr = args.getJSONArray(4);
    		try {
    			headerbg = styleArr.getString(0);
    		} catch(Exception e) {}
    		try {
    			toolbg = styleArr.getString(1);
			} catch(Exception e) {}
    	} catch(Exception e) {
    		
    	}
    }
    
    /**
     * Returning true makes the plugin manager run execute for scanZebra on the calling thread
     * instead of a background one.
     */
    @Override
    public boolean isSynch(String action) {
    	boolean result = false;
    	if(action.equals("scanZebra")) {
    		result = true;
    	} 
        return result;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Request code 0 is the one scanZebra passes.
    	if(requestCode == 0) {
			if(resultCode == android.app.Activity.RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				// Any failure in this re-encoding is only logged, including a NullPointerException
				// for a missing SCAN_RESULT extra, and the string is sent as it stands.
				try {
					contents=new String(contents.getBytes("GBK"), "GBK");
				} catch(Exception e) {
					Log.d(BrowserManager.class.getClass().getName(), e.toString());
				}
				success(new PluginResult(PluginResult.Status.OK, contents ), callbackId);
			} else if(resultCode == android.app.Activity.RESULT_CANCELED) {
				// Result codes other than OK and CANCELED send nothing, leaving the kept callback
				// open.
				failPicture(String.valueOf(CANCELED));
			}
    	}
    }
    
    private void openBrowser(String url, String title, boolean isToolVisable, int scale, 
    		String headerbg, String toolbg, boolean isBackButtonDetected) {
    	Intent intent = new Intent();  
        intent.setClass(this.cordova.getContext(), WebPageActivity.class);  
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isToolVisable", isToolVisable);
        intent.putExtra("scale", scale);
        intent.putExtra("headerbg", headerbg);
        intent.putExtra("toolbg", toolbg);
        intent.putExtra("isBackButtonDetected", isBackButtonDetected);
        ctx.startActivity(intent);
    }
    
	/**
	 * Starts the barcode capture activity.
	 * The scan result is delivered to onActivityResult.
	 */
	public void scanZebra() {
		Intent intent = new Intent();  
        intent.setClass(ctx.getContext(), ZebraCaptureActivity.class);  
		this.cordova.startActivityForResult(this, intent, 0);
	}
	
	/**
	 * Sends an error result to the stored callback.
	 * 
	 * @param err			Error message
	 */
	public void failPicture(String err) {
		this.error(new PluginResult(PluginResult.Status.ERROR, err), this.callbackId);
	}
    
}
