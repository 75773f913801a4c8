// Stand-in for the WeChat OpenSDK (an installed WeChat that supports pay; never paid unless a test says so).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI(context);
	}
}
