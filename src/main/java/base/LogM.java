/*
 * Writes the message to the Android log at info level under the caller's tag.
 */
package base;

import android.util.Log;

public class LogM {

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}
}
