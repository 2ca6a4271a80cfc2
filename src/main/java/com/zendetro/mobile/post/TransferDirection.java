package com.zendetro.mobile.post;

public enum TransferDirection {
	/**
	 * 从服务器到终端
	 */
	FROM_SERVER,
	/**
	 * 从终端到服务器
	 */
	TO_SERVER,
	/**
	 * 从手机端到服务器
	 */
	FROM_MOBILE,
	/**
	 * 从服务器到手机
	 */
	TO_MOBILE
}
