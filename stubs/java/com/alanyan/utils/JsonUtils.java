// Stands in for the original developer's helper library (com.alanyan), which is served nowhere.
package com.alanyan.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 按字段读写 JSON（Gson）。
 */
public class JsonUtils {

	private static final Gson GSON = new Gson();

	/** 空串、null 或解析失败时返回 null */
	public static <T> T toObject(String json, Class<T> cls) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJsonString(Object obj) {
		return GSON.toJson(obj);
	}
}
