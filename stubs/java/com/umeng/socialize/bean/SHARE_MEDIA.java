// Stand-in for the UMeng share SDK (an installed WeChat, as the OpenSDK stand-in plays): keeps what is shared.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SMS, EMAIL
}
