// Stand-in for the UMeng share SDK (no WeChat app on this machine): keeps what is shared.
package com.umeng.socialize.bean;

public class SocializeConfig {

	private boolean mToastClosed;

	/** 不显示 SDK 自己的提示 */
	public void closeToast() {
		mToastClosed = true;
	}

	public boolean isToastClosed() {
		return mToastClosed;
	}
}
