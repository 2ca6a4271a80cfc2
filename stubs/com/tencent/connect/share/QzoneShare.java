package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;

/** Stand-in for the QQ SDK's QzoneShare: a share to QZone, with the keys of its parameters. */
public class QzoneShare {
	public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
	public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	/** A list of image URLs. */
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

	private final QQToken token;

	public QzoneShare(Context context, QQToken token) {
		this.token = token;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		ShareActivity.open(activity, ShareActivity.REQUEST_QZONE_SHARE, token, params, listener);
	}
}
