package im.yixin.sdk.util;

/** Stand-in for the Yixin SDK's SDKLogger: whether the SDK logs its info lines. */
public class SDKLogger {
	static boolean openInfoLogger;

	public static void setOpenInfoLogger(boolean open) {
		openInfoLogger = open;
	}
}
