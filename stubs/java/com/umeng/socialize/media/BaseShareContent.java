// Stand-in for the UMeng share SDK (no WeChat app on this machine): keeps what is shared.
package com.umeng.socialize.media;

/** 一个平台的分享内容 */
public abstract class BaseShareContent {

	private String mTitle;
	private String mShareContent;
	private String mTargetUrl;
	private UMImage mShareImage;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public UMImage getShareImage() {
		return mShareImage;
	}
}
