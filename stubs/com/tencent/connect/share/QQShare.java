package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;

/** Stand-in for the QQ SDK's QQShare: a share to a QQ chat, with the keys of its parameters. */
public class QQShare {
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
	public static final String SHARE_TO_QQ_AUDIO_URL = "audio_url";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";
	public static final String SHARE_TO_QQ_EXT_INT = "cflag";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final int SHARE_TO_QQ_TYPE_AUDIO = 2;
	public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
	public static final int SHARE_TO_QQ_TYPE_APP = 6;
	public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;
	public static final int SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE = 2;

	private final QQToken token;

	public QQShare(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Opens this program's own ShareActivity for a result, whereas the real QQShare hands the
	 * share to the installed QQ app.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		ShareActivity.open(activity, ShareActivity.REQUEST_QQ_SHARE, token, params, listener);
	}
}
