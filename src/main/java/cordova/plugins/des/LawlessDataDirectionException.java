/*
 * Checked exception for an invalid data direction, created with or without a message.
 */
package cordova.plugins.des;

public class LawlessDataDirectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public LawlessDataDirectionException() {
	}

	public LawlessDataDirectionException(String detailMessage) {
		super(detailMessage);
	}
}
