package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Yixin SDK's YXAPIFactory and for Yixin itself (the app on the phone is not
 * rebuilt): registerApp records the app id, and a share from a registered app is taken as Yixin
 * would take it, sent when complete (errCode 0) and refused with its fault otherwise (-3). Yixin
 * answers as it does, by starting the app's own <package>.yxapi.YXEntryActivity with the
 * response, which handleIntent reads back.
 */
public class YXAPIFactory {
	static final String EXTRA_TYPE = "yxapi.type";
	static final String EXTRA_CODE = "yxapi.errCode";
	static final String EXTRA_TEXT = "yxapi.errStr";
	static final String EXTRA_TRANSACTION = "yxapi.transaction";

	private static final Set<String> registered = Collections.synchronizedSet(new HashSet<String>());

	public static IYXAPI createYXAPI(final Context context, final String appId) {
		return new IYXAPI() {
			@Override
			public boolean registerApp() {
				if (appId == null || appId.trim().isEmpty()) {
					return false;
				}
				registered.add(appId);
				return true;
			}

			@Override
			public boolean sendRequest(BaseReq req) {
				if (!registered.contains(appId)) {
					return false;
				}
				String fault = req.incomplete();
				final Intent answer = new Intent()
						.setClassName(context.getPackageName(), context.getPackageName() + ".yxapi.YXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(EXTRA_TYPE, req.getType())
						.putExtra(EXTRA_CODE, fault == null ? 0 : -3)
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
			public boolean handleIntent(Intent intent, IYXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendMessageToYX.TYPE) {
					return false;
				}
				SendMessageToYX.Resp resp = new SendMessageToYX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_CODE, -1);
				resp.errStr = intent.getStringExtra(EXTRA_TEXT);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
