/*
 * Routes a share request through a share-way dialog to one of several channels: WeChat friend,
 * WeChat Moments, email, SMS, a 2D-code dialog or a clipboard copy. Each getInstance call rebinds
 * the single instance to the given activity and registers the SMS and email handlers on the static
 * Umeng controller. showShareDialog stores the title, content, image and URL, then shows
 * DialogManager's dialog with this object as listener, and that dialog calls back into
 * shareAction. Because the activity and share strings are instance fields overwritten by each
 * call, a share uses whatever the latest caller stored. Umeng post results arrive at
 * snsPostListener, which shows a success or failure toast.
 */
package com.module.common.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.ApplicationUtil;
import com.common.MyApplication;
import com.solvinia.chuangkebang.R;
import com.module.common.share.DialogManager.ShareListener;
import com.module.common.share.DialogManager.ShareListener.SHARE_WAY;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 分享
 * 
 */
public class ShareManager implements ShareListener {

	private static ShareManager instance;

	/**
	 * One static controller is shared by all callers, so each setShareContent on it replaces the
	 * previous text.
	 */
	public static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private Dialog shareDialog;
	private final String WX_APPID = "WX_APP_ID_PLACEHOLDER";
	private Activity mActivity;

	private String mShareImageUrl = "", mShareTitle = "", mShareContent = "", mShareUrl = "";

	private Dialog shareWayDialog;

	private ShareManager() {
	}

	/**
	 * This overload leaves the stored share strings unchanged, so they keep their empty defaults
	 * or the last values set.
	 */
	public static ShareManager getInstance(Activity mActivity) {
		if (instance == null) {
			instance = new ShareManager();
		}

		instance.mActivity = mActivity;
		instance.initUmeng(mActivity);
		return instance;
	}

	public static ShareManager getInstance(Activity mActivity, String mShareTitle, String mShareContent, String mShareImageUrl, String mShareUrl) {
		if (instance == null) {
			instance = new ShareManager();
		}

		instance.mActivity = mActivity;
		instance.initUmeng(mActivity);
		instance.mShareTitle = mShareTitle;
		instance.mShareContent = mShareContent;
		instance.mShareUrl = mShareUrl;
		instance.mShareImageUrl = mShareImageUrl;
		return instance;
	}

	private void initUmeng(Context mActivity) {
		// Text and URL are joined with no separator between them.
		mController.setShareContent(mShareContent + mShareUrl);

		mController.getConfig().closeToast();

		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		// 添加email
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();

		// Turns on Umeng SDK logging and error-code display.
		Log.LOG = true;
		SocializeConstants.SHOW_ERROR_CODE = true;
	}

	public void showShareDialog(String mShareTitle, String mShareContent, String mShareImageUrl, String mShareUrl) {
		this.mShareTitle = mShareTitle;
		this.mShareContent = mShareContent;
		this.mShareUrl = mShareUrl;
		this.mShareImageUrl = mShareImageUrl;

		// A fresh dialog is built on each call and kept in this field so that shareAction can
		// dismiss it later. shareAction therefore depends on this method having run first.
		shareWayDialog = DialogManager.getShareDialog(mActivity, this);
		shareWayDialog.show();
	}

	private void share_CircleFriend() {
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, WX_APPID);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		// Moments uses the title as both title and body, and mShareContent is not used here. With
		// an empty title, neither is set.
		if (!TextUtils.isEmpty(mShareTitle)) {
			// 如果有标题
			circleMedia.setTitle(mShareTitle);
			circleMedia.setShareContent(mShareTitle);
		}
		circleMedia.setTargetUrl(mShareUrl);
		if (!TextUtils.isEmpty(mShareImageUrl)) {
			circleMedia.setShareImage(new UMImage(mActivity, mShareImageUrl));
		} else {
			// With no image URL, the launcher icon decoded from resources serves as the share
			// image.
			Bitmap bmp = BitmapFactory.decodeResource(MyApplication.getApp().getResources(), R.drawable.ic_launcher);
			circleMedia.setShareImage(new UMImage(mActivity, bmp));
		}
		mController.setShareMedia(circleMedia);
		mController.postShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
	}

	private void share_WxFriend() {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(mActivity, WX_APPID);
		wxHandler.addToSocialSDK();
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置title
		weixinContent.setTitle(mShareTitle);
		// The friend share always sets the title and sets the body only when it is non-empty.
		if (!TextUtils.isEmpty(mShareContent)) {
			weixinContent.setShareContent(mShareContent);
		}
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(mShareUrl);
		// 设置分享图片

		if (!TextUtils.isEmpty(mShareImageUrl)) {
			weixinContent.setShareImage(new UMImage(mActivity, mShareImageUrl));
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(ApplicationUtil.getApplicationContext().getResources(), R.drawable.ic_launcher);
			weixinContent.setShareImage(new UMImage(mActivity, bmp));

		}
		mController.setShareMedia(weixinContent);
		mController.postShare(mActivity, SHARE_MEDIA.WEIXIN, snsPostListener);
	}

	private void share_QQ_WB() {

	}

	private void share_SMS() {
		// 设置短信分享
		try {
			// The body is title, newline, content and then the URL appended directly, so "Hi",
			// "Look " and "u" give "Hi\nLook u". Any exception is swallowed with no toast shown.
			mController.setShareContent(mShareTitle + "\n" + mShareContent + mShareUrl);
			mController.postShare(mActivity, SHARE_MEDIA.SMS, snsPostListener);
		} catch (Exception e) {
		}
	}

	private void share_SinaWeibo() {

	}

	private void share_email() {
		// 设置email分享
		mController.setShareContent(mShareTitle + "\n" + mShareContent + mShareUrl);
		mController.postShare(mActivity, SHARE_MEDIA.EMAIL, snsPostListener);
	}

	private SnsPostListener snsPostListener = new SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			// Only code 200 counts as success, and every other code shows the failure toast.
			if (eCode == 200) {
				if (mActivity != null) {
					Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Runs the chosen share way. Every branch, cancel included, ends by dismissing the share-way
	 * dialog.
	 */
	@Override
	public void shareAction(SHARE_WAY way) {
		if (way == SHARE_WAY.SHARE_CANCEL) {

		} else if (way == SHARE_WAY.SHARE_WXHY) {
			share_WxFriend();
		} else if (way == SHARE_WAY.SHARE_PYQ) {
			share_CircleFriend();
		} else if (way == SHARE_WAY.SHARE_YX) {
			share_email();
		} else if (way == SHARE_WAY.SHARE_DX) {
			share_SMS();
		} else if (way == SHARE_WAY.SHARE_EWM) {
			// The 2D code encodes the share URL, not the title or content.
			CommonBarCodeDialog dialog = new CommonBarCodeDialog(mActivity, mShareUrl);
			dialog.showDialog();
		}
		else if(way== SHARE_WAY.SHARE_FZ){
			// This uses the older android.text.ClipboardManager and stores the URL as plain text.
			ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(mShareUrl);
			Toast.makeText(mActivity, "复制链接成功", Toast.LENGTH_SHORT).show();
		}

		shareWayDialog.dismiss();
	}

}
