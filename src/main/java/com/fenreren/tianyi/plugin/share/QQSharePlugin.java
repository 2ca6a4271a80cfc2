/*
 * Cordova plugin that shares a link card to QQ or to Qzone through the Tencent SDK. It reads
 * title, summary, target URL, image URL and app name in that order, using a default app name when
 * the fifth is blank; a missing argument makes execute return null. Each share builds a Bundle and
 * uses the QQ token of the shared static ZTMobileActivity.mTencent. It registers a listener that
 * later reports success, cancel or error on the same callbackId. The plugin also registers itself
 * for activity results, which onActivityResult hands back to the Tencent SDK.
 */
package com.fenreren.tianyi.plugin.share;

import android.content.Intent;
import android.os.Bundle;

import com.ralviria.ZTMobile.ZTMobileActivity;
import com.phonegap.api.Plugin;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.cordova.api.LOG;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class QQSharePlugin extends Plugin {
	/**
	 * These hold the most recently created share objects; each share call replaces them.
	 */
	private static QQShare mQQShare = null;
	private static QzoneShare mQzoneShare = null;

	@Override
	public PluginResult execute(String action, JSONArray args,
			final String callbackId) {
		LOG.d("QQShare", args.toString());
		PluginResult result = null;
		String title;
		String summary;
		String targetUrl;
		String imageUrl;
		String appName;
		try {
			title = args.getString(0);
			summary = args.getString(1);
			targetUrl = args.getString(2);
			imageUrl = args.getString(3);
			appName = args.getString(4);
			if (appName==null || appName.trim().equals(""))
				appName = "天翼生活";
		} catch (JSONException e1) {
			return result;
		}
		final Plugin plugin = this;
		// This runs before the action check, so this plugin receives the activity result returned
		// from the Tencent share screen.
		cordova.setActivityResultCallback(this);
		
		if (action.equals("shareToQQ")) {
			final Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
			// Passes the flag that hides the Qzone item in the QQ share sheet.
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
			mQQShare = new QQShare(cordova.getActivity(), ZTMobileActivity.mTencent.getQQToken());
			mQQShare.shareToQQ(cordova.getActivity(), params, new IUiListener() {

				@Override
				public void onCancel() {
					PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "cancel");
					plugin.error(pr, callbackId);
				}

				@Override
				public void onComplete(Object response) {
					PluginResult pr = new PluginResult(PluginResult.Status.OK, "success");
					plugin.success(pr, callbackId);
				}

				@Override
				public void onError(UiError e) {
					PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "error");
					plugin.error(pr, callbackId);
				}
				
			});
			// NO_RESULT with keepCallback keeps the JavaScript callback open, so the listener can
			// deliver the real outcome later.
			result = new PluginResult(PluginResult.Status.NO_RESULT, "");
			result.setKeepCallback(true);
		} else if (action.equals("shareToQzone")) {
			final Bundle params = new Bundle();
			params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
			params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
			params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
			params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
			if (imageUrl!=null) {
				ArrayList<String> imgUrlList = new ArrayList<String>();  
				if (imageUrl.contains(",")) {
					// StringTokenizer treats each of '[', ',' and ']' as a delimiter, so
					// "[a.png,b.png]" yields a.png and b.png. A value without a comma is added
					// unchanged, brackets included.
					StringTokenizer st = new StringTokenizer(imageUrl,"[,]");  
					while(st.hasMoreTokens()) {  
						imgUrlList.add(st.nextToken());  
					} 
				} else {
					imgUrlList.add(imageUrl);
				}
				params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgUrlList);
			}
			mQzoneShare = new QzoneShare(cordova.getActivity(), ZTMobileActivity.mTencent.getQQToken());
			mQzoneShare.shareToQzone(cordova.getActivity(), params, new IUiListener() {

				@Override
				public void onCancel() {
					PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "cancel");
					plugin.error(pr, callbackId);
				}

				@Override
				public void onError(UiError e) {
					PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "error");
					plugin.error(pr, callbackId);
				}

				@Override
				public void onComplete(Object response) {
					PluginResult pr = new PluginResult(PluginResult.Status.OK, "success");
					plugin.success(pr, callbackId);
				}
				
			});
			result = new PluginResult(PluginResult.Status.NO_RESULT, "");
			result.setKeepCallback(true);
		}
		// An action other than the two share names returns null.
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Passes every activity result to the Tencent SDK, with no listener argument of its own.
		Tencent.onActivityResultData(requestCode, resultCode, intent, null);
	}

}
