// Stand-in for the UMeng share SDK (no WeChat app on this machine): keeps what is shared.
package com.umeng.socialize.common;

public class SocializeConstants {

	public static boolean SHOW_ERROR_CODE = false;
}
