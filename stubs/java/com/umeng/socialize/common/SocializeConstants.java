// Stand-in for the UMeng share SDK (an installed WeChat, as the OpenSDK stand-in plays): keeps what is shared.
package com.umeng.socialize.common;

public class SocializeConstants {

	public static boolean SHOW_ERROR_CODE = false;
}
