// Stands in for the original developer's helper library (com.alanyan), which is served nowhere.
package com.alanyan.http;

import com.android.volley.VolleyError;

/**
 * BaseHttpClient 的回调，全部在主线程：onStart 在发送前同步调用，之后 onSuccess 或 onErrorResponse，最后 onFinish。
 */
public interface BaseHttpResponseListener {

	void onStart();

	/** HTTP 2xx，参数是原始响应体 */
	void onSuccess(byte[] response);

	/** 无响应时 error.networkResponse 为 null，非 2xx 时带状态码 */
	void onErrorResponse(VolleyError error);

	void onFinish();
}
