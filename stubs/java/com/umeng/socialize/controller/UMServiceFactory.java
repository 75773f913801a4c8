// Stand-in for the UMeng share SDK (no WeChat app on this machine): keeps what is shared.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
