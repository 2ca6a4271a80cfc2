package com.zendetro.jszx;

import android.app.Application;

import java.util.HashMap;

/**
 * Application base of the app. Hosts fill resourceMap (name to resource id) at start so that the
 * shared screens find their layouts, views and colours by name; it is null until then.
 */
public class GlobalApplication extends Application {
	public HashMap<String, Integer> resourceMap;
}
