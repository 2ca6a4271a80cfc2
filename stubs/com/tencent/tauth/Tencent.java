package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.connect.share.ShareActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's Tencent: the app's handle on QQ. A share opens QQ's share screen
 * (ShareActivity) for a result; the host hands that result to onActivityResultData, which tells
 * the share's listener whether it was sent, refused or cancelled.
 */
public class Tencent {
	private final QQToken token;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.token = new QQToken(appId);
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context.getApplicationContext());
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		new QQShare(context, token).shareToQQ(activity, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		new QzoneShare(context, token).shareToQzone(activity, params, listener);
	}

	/**
	 * Answers the listener of the share that asked for this result (or the given one): cancelled
	 * when QQ's screen was left, else complete or the error QQ gave. False for other results.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != ShareActivity.REQUEST_QQ_SHARE && requestCode != ShareActivity.REQUEST_QZONE_SHARE) {
			return false;
		}
		IUiListener waiting = ShareActivity.answered(requestCode);
		if (waiting == null) {
			waiting = listener;
		}
		if (waiting == null) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			waiting.onCancel();
			return true;
		}
		int ret = data.getIntExtra(ShareActivity.EXTRA_RET, -1);
		if (ret != 0) {
			waiting.onError(new UiError(ret, data.getStringExtra(ShareActivity.EXTRA_MSG), null));
			return true;
		}
		try {
			waiting.onComplete(new JSONObject().put("ret", ret));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}
}
