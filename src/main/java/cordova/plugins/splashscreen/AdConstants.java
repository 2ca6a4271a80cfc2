/*
 * Holds two distinct ad status codes and a slash-delimited directory segment for ad files.
 */
package cordova.plugins.splashscreen;

public class AdConstants {
	public static final int AD_OK = 0;
	public static final int AD_NO = 1;
	
	public static final String AD_PATH = "/ad/";
}
