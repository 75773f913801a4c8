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
	 * Returns null when the key is absent. Every get throws ClassCastException if the key was
	 * stored with another type.
	 */
	public String get(String key) {
		String value = sp.getString(key, null);
		return value;
	}
	
	public int get(String key, int defaultValue) {
		int value = sp.getInt(key, defaultValue);
		return value;
	}
	
	public boolean get(String key, boolean defaultValue) {
		boolean value = sp.getBoolean(key, defaultValue);
		return value;
	}
	
	public long get(String key, long defaultValue) {
		long value = sp.getLong(key, defaultValue);
		return value;
	}
	
	public float get(String key, float defaultValue) {
		float value = sp.getFloat(key, defaultValue);
		return value;
	}


	/**
	 * commit() writes synchronously and returns whether the write succeeded.
	 */
	public boolean set(String key, String value) {
		boolean succeed = sp.edit().putString(key, value).commit();
		return succeed;
	}
	
	public boolean set(String key, int value) {
		boolean succeed = sp.edit().putInt(key, value).commit();
		return succeed;
	}
	
	public boolean set(String key, float value) {
		boolean succeed = sp.edit().putFloat(key, value).commit();
		return succeed;
	}
	
	public boolean set(String key, boolean value) {
		boolean succeed = sp.edit().putBoolean(key, value).commit();
		return succeed;
	}
	
	public boolean set(String key, long value) {
		boolean succeed = sp.edit().putLong(key, value).commit();
		return succeed;
	}
	
	/**
	 * An empty or null key returns false and touches nothing.
	 */
	public boolean remove(String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		
		return sp.edit().remove(key).commit();
	}
	
	public boolean clear() {
		boolean succeed = sp.edit().clear().commit();
		return succeed;
	}
	
	/**
	 * Returns true if either the clear or the removal of the backing XML file under shared_prefs
	 * succeeded.
	 */
	public boolean delete() {
		boolean succeed = clear();
		String absPath = MyApplication.getApp().getFilesDir().getParent() + "/shared_prefs/";
		succeed |= FileUtil.delete(absPath + spName + ".xml");
		return succeed;
	}
}
