/*
 * Checked exception reporting that a file cannot be modified, with a message.
 */
package cordova.plugins.file;

/**
 * 文件不能被修改
 */
public class NoModificationAllowedException extends Exception {
	public NoModificationAllowedException(String message) {
		super(message);
	}
}
