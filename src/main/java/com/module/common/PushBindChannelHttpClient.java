/*
 * Reports the device's push channel id to the app server through GET requests, binding it to the
 * current user's id or unbinding it. A call counts as successful only when the JSON reply's result
 * field is "1". Any other reply, or a network error, sends the same request again. A single static
 * retryCount limits those repeats for bind and unbind together.
 */
package com.module.common;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.RequestParam;
import com.android.volley.VolleyError;
import com.common.MyApplication;
import com.common.http.JsonHttpResponseListener;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;

import java.io.Serializable;

public class PushBindChannelHttpClient extends BaseHttpClient{

	
	/**
	 * Both URLs are read from string resources when the class loads, so the application instance
	 * must already exist at that point.
	 */
	public static final String BIND_CHANNEL_URL = MyApplication.getApp().getString(R.string.bind_channel_url);
	
	public static final String UNBIND_CHANNEL_URL = MyApplication.getApp().getString(R.string.unbind_channel_url);
	
	public static final String APP_KEY = "_store_supplier";
	
	public static final String DEVICE = "android";

	/**
	 * Shared by bind and unbind. A success, or giving up after 5 retries, sets it back to 0.
	 */
	private static int retryCount = 0;
	
	public static void bindChannel(final String channelId){
		final RequestParam param = new RequestParam();
		param.put("channelId", channelId);
		param.put("appKey", APP_KEY);
		param.put("uid",String.valueOf(UserCookie.getInstance().getUserId()));
		param.put("device", DEVICE);
		
		get(BIND_CHANNEL_URL, param, new JsonHttpResponseListener<BindResult>(BindResult.class) {

			@Override
			protected void onPreProcessSuccess(BindResult bindResult) {
				// A null reply and a result other than "1" are both treated as failure and go
				// through the retry path.
				if(bindResult==null||!"1".equals(bindResult.result)){
					retryBind(channelId);
				}else{
					retryCount = 0;
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				retryBind(channelId);
			}

		}, MyApplication.getApp(), null);
	}

	/**
	 * Worked example: the first failure raises retryCount from 0 to 1 and resends. After five
	 * resends, a sixth failure finds the count at 5, resets it to 0 and stops, so six requests are
	 * sent in total.
	 */
	private static void retryBind(String channelId){
		if(retryCount < 5){
			retryCount++;
			bindChannel(channelId);
		}else{
			retryCount = 0;
		}
	}
	
	private static void retryUnbind(String channelId){
		if(retryCount < 5){
			retryCount++;
			unbindChannel(channelId);
		}else{
			retryCount = 0;
		}
	}
	
	public static void unbindChannel(final String channelId) {

		final RequestParam param = new RequestParam();
		param.put("channelId", channelId);
		param.put("uid", String.valueOf(UserCookie.getInstance().getUserId()));
		get(UNBIND_CHANNEL_URL, param, new JsonHttpResponseListener<BindResult>(
				BindResult.class) {

			@Override
			protected void onPreProcessSuccess(BindResult bindResult) {
				if(bindResult==null||!"1".equals(bindResult.result)){
					retryUnbind(channelId);
				}else{
					retryCount = 0;
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				retryUnbind(channelId);
			}

		}, MyApplication.getApp(), null);

	}
	
	/**
	 * Fields mirror the server's JSON reply; only result is read by the callbacks above.
	 */
	private class BindResult implements Serializable{
		int pager;
		Object extendObject;
		String result;
		String message;
		String ajaxRedirectUrl;
	}
}
