// Stand-in for the WeChat OpenSDK (no WeChat app on this machine): not installed, nothing is sent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI();
	}
}
