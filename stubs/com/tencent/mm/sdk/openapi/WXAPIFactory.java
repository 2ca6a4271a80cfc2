package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory and for WeChat itself (the app on the phone is not
 * rebuilt): registerApp records the app, and a share is taken as WeChat would take it, sent when
 * complete and refused with its fault otherwise. WeChat answers as it does, by starting the app's
 * own <package>.wxapi.WXEntryActivity with the response, which handleIntent reads back.
 */
public class WXAPIFactory {
	static final String EXTRA_CODE = "wxapi.errCode";
	static final String EXTRA_TEXT = "wxapi.errStr";
	static final String EXTRA_TRANSACTION = "wxapi.transaction";

	private static final Set<String> registered = Collections.synchronizedSet(new HashSet<String>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				if (id == null || id.trim().isEmpty()) {
					return false;
				}
				registered.add(id);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				boolean known = registered.contains(appId);
				String fault = known ? req.incomplete() : "app " + appId + " not registered";
				int code = fault == null ? BaseResp.ErrCode.ERR_OK
						: known ? BaseResp.ErrCode.ERR_SENT_FAILED : BaseResp.ErrCode.ERR_AUTH_DENIED;
				final Intent answer = new Intent()
						.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(EXTRA_CODE, code)
						.putExtra(EXTRA_TEXT, fault)
						.putExtra(EXTRA_TRANSACTION, req.transaction);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						context.getApplicationContext().startActivity(answer);
					}
				});
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
					return false;
				}
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_CODE, BaseResp.ErrCode.ERR_COMM);
				resp.errStr = intent.getStringExtra(EXTRA_TEXT);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
