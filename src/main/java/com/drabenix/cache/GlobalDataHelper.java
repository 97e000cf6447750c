/*
 * Holds string values by key in one process-wide map. Every access goes through the single lazily
 * created instance, and its synchronized methods let threads share that map.
 */
package com.drabenix.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存中的全局数据（进程结束即清空）
 */
public class GlobalDataHelper {

	private static GlobalDataHelper instance;

	private final Map<String, String> mData = new HashMap<String, String>();

	/**
	 * Synchronized so that two first calls on different threads cannot create two instances.
	 */
	public static synchronized GlobalDataHelper getInstance() {
		if (instance == null) {
			instance = new GlobalDataHelper();
		}
		return instance;
	}

	public synchronized String get(String key) {
		return mData.get(key);
	}

	public String getString(String key) {
		return get(key);
	}

	public synchronized void put(String key, String value) {
		mData.put(key, value);
	}

	public synchronized void clear(String key) {
		mData.remove(key);
	}

	public synchronized boolean containKey(String key) {
		return mData.containsKey(key);
	}
}
