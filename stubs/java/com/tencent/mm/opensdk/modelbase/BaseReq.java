// Stand-in for the WeChat OpenSDK (an installed WeChat that supports pay; never paid unless a test says so).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
