// Stand-in for the UMeng share SDK (an installed WeChat, as the OpenSDK stand-in plays): keeps what is shared.
package com.umeng.socialize.media;

/** 一个平台的分享内容 */
public abstract class BaseShareContent {

	private String mTargetUrl;

	public void setTitle(String title) {
	}

	public void setShareContent(String content) {
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setShareImage(UMImage image) {
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}
}
