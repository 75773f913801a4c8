// Stand-in for the UMeng share SDK (an installed WeChat, as the OpenSDK stand-in plays): keeps what is shared.
package com.umeng.socialize.sso;

public class SmsHandler {

	public void addToSocialSDK() {
	}
}
