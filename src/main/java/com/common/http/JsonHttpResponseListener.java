/*
 * Base for HTTP callbacks that decode a JSON body into the given class before handing the object
 * to the subclass.
 */
package com.common.http;

import android.support.annotation.Nullable;

import com.alanyan.http.BaseHttpResponseListener;
import com.alanyan.utils.JsonUtils;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

/**
 * 把JSON回复解析成T。空回复交给onPreProcessSuccess(null)，解析不了的回复交给onPreProcessFailure(null)。
 */
public abstract class JsonHttpResponseListener<T> implements BaseHttpResponseListener {

	/**
	 * Target type passed to JsonUtils.toObject, fixed at construction.
	 */
	private Class<T> clazz;

	public JsonHttpResponseListener(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(byte[] response) {
		if (response == null || response.length == 0) {
			onPreProcessSuccess(null);
			return;
		}
		// The body is read as UTF-8, and a null from toObject is taken as a parse failure.
		T obj = JsonUtils.toObject(new String(response, StandardCharsets.UTF_8), clazz);
		if (obj == null) {
			onPreProcessFailure(null);
		} else {
			onPreProcessSuccess(obj);
		}
	}

	/**
	 * Network errors end here, and neither preprocess callback runs unless a subclass overrides
	 * this.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onFinish() {
	}

	protected abstract void onPreProcessSuccess(T obj);

	protected void onPreProcessFailure(@Nullable T obj) {
	}
}
