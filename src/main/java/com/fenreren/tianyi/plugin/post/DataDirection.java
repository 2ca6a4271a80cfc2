package com.fenreren.tianyi.plugin.post;

public enum DataDirection {
	/**
	 * 从服务端来
	 */
	FROM_SERVER,
	/**
	 * 发往服务端
	 */
	TO_SERVER,
	/**
	 * 从移动端来
	 */
	FROM_MOBILE,
	/**
	 * 发往移动端
	 */
	TO_MOBILE

}
