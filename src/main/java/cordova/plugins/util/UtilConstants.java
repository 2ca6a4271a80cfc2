/*
 * Holds one shared string constant, SMS_SEND_ACT, for this package.
 */
package cordova.plugins.util;

public class UtilConstants {

	public static final String SMS_SEND_ACT = "";
}
