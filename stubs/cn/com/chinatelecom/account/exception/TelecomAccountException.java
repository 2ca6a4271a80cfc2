package cn.com.chinatelecom.account.exception;

/**
 * Stand-in for the telecom account SDK's exception type, which eSurfingLogin returns (not throws)
 * when the SDK can't be used.
 */
public class TelecomAccountException extends Exception {
	public TelecomAccountException(String message) {
		super(message);
	}
}
