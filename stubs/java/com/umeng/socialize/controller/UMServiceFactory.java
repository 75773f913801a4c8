// Stand-in for the UMeng share SDK (an installed WeChat, as the OpenSDK stand-in plays): keeps what is shared.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
