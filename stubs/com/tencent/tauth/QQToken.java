package com.tencent.tauth;

/** Stand-in for the QQ SDK's QQToken: the app id that shares are made for. */
public class QQToken {
	public final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
