/*
 * Checked exception signalling a failure while encoding data, carrying a message.
 */
package cordova.plugins.file;

/**
 * 数据编码时发生的异常
 */
public class EncodingException extends Exception {
	public EncodingException(String message) {
		super(message);
	}
}
