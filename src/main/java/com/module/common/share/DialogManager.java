package com.module.common.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvinia.chuangkebang.R;
import com.module.common.share.DialogManager.ShareListener.SHARE_WAY;

public class DialogManager {

	/**
	 * Builds a full-width share sheet anchored to the bottom. Each choice, cancel included, only
	 * calls the listener, which dismisses the dialog itself. The caller still has to show() it.
	 */
	public static Dialog getShareDialog(Activity activity, final ShareListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.common_dialog);

		View v = LayoutInflater.from(activity).inflate(R.layout.common_dialog_share, null);

		int[] ids = { R.id.share_wxhy, R.id.share_pyq, R.id.share_yx, R.id.share_dx, R.id.share_ewm, R.id.share_fz, R.id.share_cancel };
		SHARE_WAY[] ways = { SHARE_WAY.SHARE_WXHY, SHARE_WAY.SHARE_PYQ, SHARE_WAY.SHARE_YX, SHARE_WAY.SHARE_DX, SHARE_WAY.SHARE_EWM,
				SHARE_WAY.SHARE_FZ, SHARE_WAY.SHARE_CANCEL };
		for (int i = 0; i < ids.length; i++) {
			final SHARE_WAY way = ways[i];
			v.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.shareAction(way);
				}
			});
		}

		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setWindowAnimations(R.style.AnimBottom); // 添加动画
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
		// The back key and outside taps dismiss without calling the listener.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public interface ShareListener {

		/**
		 * 分享方式: 取消, 微信好友, 朋友圈, 邮件, 短信, 二维码, 复制链接
		 */
		enum SHARE_WAY {
			SHARE_CANCEL, SHARE_WXHY, SHARE_PYQ, SHARE_YX, SHARE_DX, SHARE_EWM, SHARE_FZ
		}

		public void shareAction(SHARE_WAY way);
	}
}
