/*
 * Cordova plugin that passes show and hide requests from JavaScript to the activity's keyboard
 * handler as messages. A show request sends what 1 with a map of type, domId and showType, and a
 * hide request sends what -1. The activity must implement KeyboardActivity. Any other action still
 * returns OK.
 */
package com.zendetro.mobile.keyboard;

import android.os.Message;

import cordova.main.KeyBoardHandler;
import cordova.main.KeyboardActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class KeyboardPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult result=null;
		try {
			if (action.equals("show")) {
				KeyboardActivity ka=(KeyboardActivity)this.ctx.getActivity();
				String type = args.getString(0);
				String domId = args.getString(1);
				String showType="0";
				// showType stays "0" unless exactly three arguments are given.
				if(args.length()==3){
					showType=args.getString(2);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", type);
				map.put("domId", domId);
				map.put("showType",showType);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = map;
				ka.getKeyBoardHandler();
				// Stored statically in the handler so key presses can later send JavaScript
				// through this plugin.
				ka.getKeyBoardHandler().setKeyboardPlugin(this);
				ka.getKeyBoardHandler().sendMessage(msg);
			}else if("hide".equals(action)){
				KeyboardActivity ka=(KeyboardActivity)this.ctx.getActivity();
				Message msg = new Message();
				msg.what = -1;
				ka.getKeyBoardHandler().sendMessage(msg);
			}
			result=new PluginResult(PluginResult.Status.OK);
		} catch (JSONException e) {
			// Raised when type or domId is missing from the arguments.
			result=new PluginResult(PluginResult.Status.JSON_EXCEPTION,"输入参数错误");
		}catch(Exception e){
			result=new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}
}
