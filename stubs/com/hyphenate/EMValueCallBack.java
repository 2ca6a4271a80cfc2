package com.hyphenate;

/** Stand-in for the Easemob chat SDK's EMValueCallBack: the answer of an operation with a value. */
public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
