package com.hyphenate;

/** Stand-in for the Easemob chat SDK's EMCallBack: the answer of an operation without a value. */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
