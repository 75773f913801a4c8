// Stand-in for the WeChat OpenSDK (no WeChat app on this machine): not installed, nothing is sent.
package com.tencent.mm.opensdk.constants;

public class Build {

	public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
}
