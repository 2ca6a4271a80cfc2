/*
 * Checked exception reporting that a file already exists, carrying a message.
 */
package cordova.plugins.file;

public class FileExistsException extends Exception {

	public FileExistsException(String msg) {
		super(msg);
	}
}
