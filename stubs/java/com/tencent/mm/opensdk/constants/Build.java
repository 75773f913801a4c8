// Stand-in for the WeChat OpenSDK (an installed WeChat that supports pay; never paid unless a test says so).
package com.tencent.mm.opensdk.constants;

public class Build {

	public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
}
