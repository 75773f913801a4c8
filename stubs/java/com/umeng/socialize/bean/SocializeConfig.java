// Stand-in for the UMeng share SDK (an installed WeChat, as the OpenSDK stand-in plays): keeps what is shared.
package com.umeng.socialize.bean;

public class SocializeConfig {

	/** 不显示 SDK 自己的提示（这里本来就没有） */
	public void closeToast() {
	}
}
