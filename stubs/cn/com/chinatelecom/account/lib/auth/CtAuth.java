package cn.com.chinatelecom.account.lib.auth;

import android.accounts.Account;
import android.app.Activity;

import cn.com.chinatelecom.account.lib.model.AuthResultModel;
import cn.com.chinatelecom.account.lib.third.AccountAuthorize;

/**
 * Stand-in for the telecom account SDK's CtAuth (the auth service and its page are not rebuilt):
 * the auth answers, on the main thread, with the telecom account signed in on the device (see
 * AccountAuthorize), and fails when there is none.
 */
public class CtAuth {
	private static final CtAuth INSTANCE = new CtAuth();

	public static CtAuth getInstance() {
		return INSTANCE;
	}

	public void openAuthActivity(final Activity activity, final AuthResultListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AuthResultModel model = new AuthResultModel();
				Account account = AccountAuthorize.deviceAccount(activity);
				if (account == null) {
					model.result = -1;
					model.msg = "未登录天翼帐号";
					listener.onFail(model);
					return;
				}
				model.msg = "成功";
				model.openId = AccountAuthorize.openId(account.name);
				model.accessToken = AccountAuthorize.accessToken(account.name);
				model.expiresIn = AccountAuthorize.EXPIRES_IN;
				listener.onSuccess(model);
			}
		});
	}
}
