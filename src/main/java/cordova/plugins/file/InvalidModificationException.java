/*
 * Checked exception for an invalid modification request, carrying a message text.
 */
package cordova.plugins.file;

public class InvalidModificationException extends Exception {

	public InvalidModificationException(String message) {
		super(message);
	}
}
