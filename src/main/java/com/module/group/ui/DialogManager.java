/*
 * Builds a full-width photo-source menu anchored at the bottom of the screen. The pick and camera
 * buttons call the caller's listener and then dismiss the menu. Cancel, the back key or a touch
 * outside the menu only dismisses it.
 */
package com.module.group.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.solvinia.chuangkebang.R;

public class DialogManager {

	/**
	 * Returns the dialog without showing it, so the caller must call show(). The listener must not
	 * be null, because both photo buttons call it without a check.
	 */
	public static Dialog getPhotoSelectDialog(Context context, final OnPhotoSelectClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.common_dialog);

		View v = LayoutInflater.from(context).inflate(R.layout.select_photo_menu_dialog, null);

		Button btn_pick_photo = (Button) v.findViewById(R.id.btn_pick_photo);

		Button btn_camera_photo = (Button) v.findViewById(R.id.btn_camera_photo);

		Button btn_cancle = (Button) v.findViewById(R.id.btn_cancle);

		btn_pick_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it fires while the dialog is still showing.
				listener.selectFromPick();
				dialog.dismiss();
			}
		});

		btn_camera_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.selectWithCamera();
				dialog.dismiss();
			}
		});

		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setWindowAnimations(R.style.AnimBottom); // 添加动画
		// Together with MATCH_PARENT width, LEFT|BOTTOM gravity stretches the menu along the
		// bottom edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		lp.alpha = 1.0f; // 透明度
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Cancel has no callback, so an implementer only hears about the two photo choices.
	 */
	public interface OnPhotoSelectClickListener {

		public void selectFromPick();

		public void selectWithCamera();
	}
}
