package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

/**
 * Stand-in for the Yixin SDK's YXAPIBaseBroadcastReceiver: when Yixin starts it broadcasts
 * ACTION_START, and the app registers its id with it.
 */
public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_START = "im.yixin.sdk.api.START";

	protected abstract String getAppId();

	protected abstract void onAfterYixinStart(YXMessageProtocol req);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_START.equals(intent.getAction()) && YXAPIFactory.createYXAPI(context, getAppId()).registerApp()) {
			onAfterYixinStart(new YXMessageProtocol(intent.getExtras()));
		}
	}
}
