package com.tencent.connect.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for QQ's share screen, which the QQ SDK opens for a result (QQ itself is not rebuilt).
 * A request that is not complete as QQ requires (its type, a title and target URL, the audio URL
 * or local image its type needs) is refused at once with ret -6; else the screen shows the share,
 * its send button (android.R.id.button1) answers ret 0 and leaving it answers RESULT_CANCELED.
 */
public class ShareActivity extends Activity {
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;
	public static final String EXTRA_RET = "ret";
	public static final String EXTRA_MSG = "msg";
	static final String EXTRA_PARAMS = "params";
	static final String EXTRA_QZONE = "qzone";
	static final String EXTRA_APP_ID = "appId";

	private static final Map<Integer, IUiListener> waiting = new HashMap<Integer, IUiListener>();

	/** Opens the share screen for the activity's result; the listener waits for that result. */
	static void open(final Activity activity, final int requestCode, QQToken token, Bundle params, IUiListener listener) {
		synchronized (waiting) {
			waiting.put(requestCode, listener);
		}
		final Intent intent = new Intent(activity, ShareActivity.class).putExtra(EXTRA_PARAMS, params)
				.putExtra(EXTRA_QZONE, requestCode == REQUEST_QZONE_SHARE).putExtra(EXTRA_APP_ID, token.appId);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivityForResult(intent, requestCode);
			}
		});
	}

	/** The listener that waited for the request's result, now answered. */
	public static IUiListener answered(int requestCode) {
		synchronized (waiting) {
			return waiting.remove(requestCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle params = getIntent().getBundleExtra(EXTRA_PARAMS);
		String fault = incomplete(getIntent().getStringExtra(EXTRA_APP_ID), getIntent().getBooleanExtra(EXTRA_QZONE, false),
				params == null ? new Bundle() : params);
		if (fault != null) {
			answer(-6, fault);
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String key : new String[] {"title", "summary", "targetUrl"}) {
			TextView text = new TextView(this);
			text.setText(params.getString(key));
			layout.addView(text);
		}
		Button send = new Button(this);
		send.setId(android.R.id.button1);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer(0, null);
			}
		});
		layout.addView(send);
		setContentView(layout);
	}

	private void answer(int ret, String msg) {
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_RET, ret).putExtra(EXTRA_MSG, msg));
		finish();
	}

	private static String incomplete(String appId, boolean qzone, Bundle params) {
		if (appId == null || appId.trim().isEmpty()) {
			return "no app id";
		}
		int type = params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 0);
		if (qzone) {
			return type == QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT ? missing(params, "title", "targetUrl") : "unknown type " + type;
		}
		switch (type) {
			case QQShare.SHARE_TO_QQ_TYPE_DEFAULT:
				return missing(params, "title", "targetUrl");
			case QQShare.SHARE_TO_QQ_TYPE_AUDIO:
				return missing(params, "title", "targetUrl", "audio_url");
			case QQShare.SHARE_TO_QQ_TYPE_IMAGE:
				String path = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
				return path != null && new File(path).isFile() ? null : "no local image " + path;
			case QQShare.SHARE_TO_QQ_TYPE_APP:
				return missing(params, "title");
			default:
				return "unknown type " + type;
		}
	}

	private static String missing(Bundle params, String... keys) {
		for (String key : keys) {
			String value = params.getString(key);
			if (value == null || value.trim().isEmpty()) {
				return "no " + key;
			}
		}
		return null;
	}
}
