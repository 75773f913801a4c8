// Stand-in for the UMeng share SDK (no WeChat app on this machine): keeps what is shared.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

public class SmsHandler {

	public void addToSocialSDK() {
		UMSocialService.addPlatform(SHARE_MEDIA.SMS);
	}
}
