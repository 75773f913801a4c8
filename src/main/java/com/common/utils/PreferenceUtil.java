/*
 * Wraps one named, app-private SharedPreferences file with typed getters and setters, opened
 * through the application context at construction. Every write commits synchronously and returns
 * whether it reached storage; delete also removes the backing XML file.
 */
package com.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.MyApplication;

public class PreferenceUtil {

	public static final String TAG = "PreferenceUtil";

	private static final String DEFAULT_NAME = "default_sp";
	
	private SharedPreferences sp;
	private String spName;
	
	public PreferenceUtil() {
		this(DEFAULT_NAME);
	}
	
	public PreferenceUtil(String name) {
		spName = name;
		sp = MyApplication.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public String get(String key) {
		return sp.getString(key, null);
	}
	
	/**
	 * The overload is picked by the default's type, e.g. get(k, 0L) reads a long; reading a key
	 * stored as another type throws ClassCastException.
	 */
	public int get(String key, int defaultValue) {
		return sp.getInt(key, defaultValue);
	}
	
	public boolean get(String key, boolean defaultValue) {
		return sp.getBoolean(key, defaultValue);
	}
	
	public long get(String key, long defaultValue) {
		return sp.getLong(key, defaultValue);
	}
	
	public float get(String key, float defaultValue) {
		return sp.getFloat(key, defaultValue);
	}


	public boolean set(String key, String value) {
		return sp.edit().putString(key, value).commit();
	}
	
	public boolean set(String key, int value) {
		return sp.edit().putInt(key, value).commit();
	}
	
	public boolean set(String key, float value) {
		return sp.edit().putFloat(key, value).commit();
	}
	
	public boolean set(String key, boolean value) {
		return sp.edit().putBoolean(key, value).commit();
	}
	
	public boolean set(String key, long value) {
		return sp.edit().putLong(key, value).commit();
	}
	
	public boolean remove(String key) {
		// A null or empty key returns false without touching the file.
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		
		return sp.edit().remove(key).commit();
	}
	
	public boolean clear() {
		return sp.edit().clear().commit();
	}
	
	public boolean delete() {
		boolean succeed = clear();
		// The result is true if either clearing or deleting the file reported success.
		String absPath = MyApplication.getApp().getFilesDir().getParent() + "/shared_prefs/";
		succeed |= FileUtil.delete(absPath + spName + ".xml");
		return succeed;
	}
}
