package cordova.plugins.des;

/**
 * 数据的传输方向
 */
public enum DataDirection {
	/**
	 * 由服务器发送而来
	 */
	FROM_SERVER,
	/**
	 * 发送给服务器
	 */
	TO_SERVER,
	/**
	 * 由移动端发送而来
	 */
	FROM_MOBILE,
	/**
	 * 发送给移动端
	 */
	TO_MOBILE
}
