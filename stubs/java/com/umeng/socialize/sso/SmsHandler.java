// Stand-in for the UMeng share SDK (no WeChat app on this machine): keeps what is shared.
package com.umeng.socialize.sso;

public class SmsHandler {

	public void addToSocialSDK() {
	}
}
