package com.zendetro.mobile.message.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps objects that outlive one plugin instance, by name (the plugin's ServiceManager).
 */
public class ServiceLoader {
	private static final Map<String, Object> services = new HashMap<String, Object>();

	public static synchronized Object getService(String name) {
		return services.get(name);
	}

	public static synchronized void putService(String name, Object service) {
		services.put(name, service);
	}
}
