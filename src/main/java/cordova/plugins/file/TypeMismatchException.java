/*
 * Checked exception reporting a type mismatch, carrying only a message string.
 */
package cordova.plugins.file;

public class TypeMismatchException extends Exception {

	public TypeMismatchException(String message) {
		super(message);
	}
}
