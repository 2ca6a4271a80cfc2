package cn.com.chinatelecom.account.lib.auth;

import cn.com.chinatelecom.account.lib.model.AuthResultModel;

/** Stand-in for the telecom account SDK's auth listener. */
public interface AuthResultListener {
	void onSuccess(AuthResultModel entity);

	void onFail(AuthResultModel entity);

	void onCustomDeal();
}
