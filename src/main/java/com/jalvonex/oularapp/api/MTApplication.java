/*
 * A static map for passing objects between parts of the app. The share and cache methods use the
 * same map, so equal keys overwrite each other. A missing key returns null, and clearData empties
 * the map.
 */
package com.jalvonex.oularapp.api;

import java.util.HashMap;

/**
 * Lists and pages kept in memory while the app runs; share and cache are one store.
 */
public class MTApplication {
	private static HashMap<String, Object> data = new HashMap<String, Object>();

	public static Object getShare(String key) {
		return data.get(key);
	}

	public static void putShare(String key, Object value) {
		data.put(key, value);
	}

	public static Object getCache(String key) {
		return data.get(key);
	}

	public static void putCache(String key, Object value) {
		data.put(key, value);
	}

	public static void clearData() {
		data.clear();
	}
}
