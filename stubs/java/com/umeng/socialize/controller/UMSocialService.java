// Stand-in for the UMeng share SDK (an installed WeChat, as the OpenSDK stand-in plays): keeps what is shared.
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

/**
 * 短信、邮件分享打开系统的短信、邮件界面（成功码 200）；微信已安装，微信好友、朋友圈分享保留所设的内容，
 * 像用户在微信里发出后那样答 200。
 */
public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private final SocializeEntity mEntity = new SocializeEntity();
	private String mShareContent;
	private BaseShareContent mShareMedia;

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
		listener.onStart();
		// WeChat shares answer 200 at once without opening WeChat, unlike the UMeng SDK, which
		// hands the share to the WeChat app and reports its outcome.
		int code = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE ? 200 : 40000;
		if (platform == SHARE_MEDIA.SMS || platform == SHARE_MEDIA.EMAIL) {
			Intent intent = platform == SHARE_MEDIA.SMS
					? new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", mShareContent)
					: new Intent(Intent.ACTION_SEND).setType("message/rfc822").putExtra(Intent.EXTRA_TEXT, mShareContent);
			try {
				context.startActivity(intent);
				code = 200;
			} catch (ActivityNotFoundException e) {
				// 没有短信或邮件应用：失败
			}
		}
		listener.onComplete(platform, code, mEntity);
	}

	public BaseShareContent getShareMedia() {
		return mShareMedia;
	}
}
