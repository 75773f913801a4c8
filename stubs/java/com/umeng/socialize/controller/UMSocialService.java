// Stand-in for the UMeng share SDK (no WeChat app on this machine): keeps what is shared.
package com.umeng.socialize.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumSet;
import java.util.Set;

/**
 * 短信、邮件分享打开系统的短信、邮件界面；微信未安装，微信分享失败。
 */
public class UMSocialService {

	/** 失败码（200 为成功） */
	public static final int ST_CODE_ERROR = 40000;

	private static final Set<SHARE_MEDIA> sPlatforms = EnumSet.noneOf(SHARE_MEDIA.class);

	private final SocializeConfig mConfig = new SocializeConfig();
	private final SocializeEntity mEntity = new SocializeEntity();
	private String mShareContent;
	private BaseShareContent mShareMedia;
	private SHARE_MEDIA mLastPlatform;
	private String mLastText;

	public static void addPlatform(SHARE_MEDIA platform) {
		sPlatforms.add(platform);
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareMedia(BaseShareContent media) {
		mShareMedia = media;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		mLastPlatform = platform;
		listener.onStart();
		int code = ST_CODE_ERROR;
		if (sPlatforms.contains(platform) && (platform == SHARE_MEDIA.SMS || platform == SHARE_MEDIA.EMAIL)) {
			mLastText = mShareContent;
			Intent intent = platform == SHARE_MEDIA.SMS
					? new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", mShareContent)
					: new Intent(Intent.ACTION_SEND).setType("message/rfc822").putExtra(Intent.EXTRA_TEXT, mShareContent);
			try {
				context.startActivity(intent);
				code = 200;
			} catch (ActivityNotFoundException e) {
				code = ST_CODE_ERROR;
			}
		} else if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			// 微信未安装
			mLastText = mShareMedia == null ? null : mShareMedia.getShareContent();
		}
		listener.onComplete(platform, code, mEntity);
	}

	/** 测试用：最近一次分享的平台 */
	public SHARE_MEDIA getLastPlatform() {
		return mLastPlatform;
	}

	/** 测试用：最近一次分享的文字 */
	public String getLastText() {
		return mLastText;
	}

	public BaseShareContent getShareMedia() {
		return mShareMedia;
	}
}
