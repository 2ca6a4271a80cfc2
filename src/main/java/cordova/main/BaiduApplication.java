package cordova.main;

import com.ralviria.ZTMobile.ClientApplication;

/**
 * The application class that the manifest names. isFirstCreate stays true until the first
 * CrossPlatformActivity of the process has been created.
 */
public class BaiduApplication extends ClientApplication {
	public static boolean isFirstCreate = true;
}
