/*
 * DroidGap activity that starts the app. onCreate sets the splash screen properties, fills the
 * resourceMap held by GlobalApplication with string keys mapped to this app's generated resource
 * ids, then loads the bundled www/index.html. The map lives on the Application object, so it
 * outlives this activity and any code holding the application can look ids up by name.
 */
package org.apache.cordova;

import android.os.Bundle;

import com.fenreren.tianyi.R;
import com.zendetro.jszx.GlobalApplication;

import java.util.HashMap;

public class StandAlone extends DroidGap {
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 super.setIntegerProperty("splashscreen", R.drawable.back_bg);
		 // Runs before loadUrl, so the map is filled before the page starts loading.
		 this.initResourceMap();
		 super.setIntegerProperty("splashscreen_center", R.drawable.back_bg);
		 super.loadUrl("file:///android_asset/www/index.html", 2000, "/sdcard/1.jpg", "/sdcard/2.png");
	 }
	 
	 private void initResourceMap() {
		 	GlobalApplication phoneApp = (GlobalApplication) this.getApplication();
		 	// An existing map is kept and only the keys below are overwritten, so a recreated
		 	// activity refills it without losing other entries.
		 	if(phoneApp.resourceMap == null) {
		 		phoneApp.resourceMap = new HashMap<String, Integer>();
		 	}
			phoneApp.resourceMap.put("preview_view", R.id.preview_view);
			// Keys need not share the resource's name: "beep" maps to R.raw.amqp and "app_icon" to
			// R.drawable.back_bg, and lookups get exactly the ids listed here.
			phoneApp.resourceMap.put("beep",R.raw.amqp);
			phoneApp.resourceMap.put("code_main",R.layout.app_download_notification);
			phoneApp.resourceMap.put("viewfinder_view",R.id.viewfinder_view);
			phoneApp.resourceMap.put("viewfinder_mask", R.color.viewfinder_mask);
			phoneApp.resourceMap.put("result_view", R.color.result_view);
			phoneApp.resourceMap.put("viewfinder_frame", R.color.viewfinder_frame);
			phoneApp.resourceMap.put("viewfinder_laser", R.color.viewfinder_laser);
			phoneApp.resourceMap.put("possible_result_points", R.color.possible_result_points);
			phoneApp.resourceMap.put("exit_dlg_title", R.string.exit_dlg_cancel_btn);
			phoneApp.resourceMap.put("exit_dlg_message", R.string.channelCode);
			phoneApp.resourceMap.put("exit_dlg_ok_btn", R.id.exit_dlg_ok_btn);
			phoneApp.resourceMap.put("exit_dlg_cancel_btn", R.id.exit_dlg_cancel_btn);
			phoneApp.resourceMap.put("webpage", R.layout.webpage);
			phoneApp.resourceMap.put("webpage_btn", R.id.webpage_btn);
			phoneApp.resourceMap.put("webpage_webview", R.id.webpage_webview);
			phoneApp.resourceMap.put("webpage_title", R.id.webpage_title);
			phoneApp.resourceMap.put("small_image_layout", R.layout.config_dialog);
			phoneApp.resourceMap.put("pre_btn", R.id.pre_btn);
			phoneApp.resourceMap.put("next_btn", R.id.next_btn);
			phoneApp.resourceMap.put("refresh_btn", R.id.refresh_btn);
			phoneApp.resourceMap.put("zoom_btn", R.id.zoom_btn);
			phoneApp.resourceMap.put("narrow_btn", R.id.narrow_btn);
			phoneApp.resourceMap.put("webpage_pb", R.id.webpage_pb);
			phoneApp.resourceMap.put("toollayout", R.id.toollayout);
			phoneApp.resourceMap.put("headerlayout", R.id.headerlayout);
			phoneApp.resourceMap.put("app_icon", R.drawable.back_bg);
		}
}
