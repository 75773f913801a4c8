/*
 * Shows a centred dialog holding a 2D code image generated from a message string, with a cancel
 * view that dismisses it. Callers use showDialog, which sizes and positions the window before
 * show(). onCreate then inflates the layout and draws the code. Only the two-argument constructor
 * sets the message, so the one-argument form draws no code.
 */
package com.module.common.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alanyan.utils.DisplayUtils;
import com.solvinia.chuangkebang.R;

public class CommonBarCodeDialog extends Dialog {
	private String message;
	private Context context;
	private ImageView ivBarCode;
	private View ivCancel;

	public CommonBarCodeDialog(Context context) {
		super(context, R.style.MessageBox);
	}

	public CommonBarCodeDialog(Context context, String message) {
		this(context);
		this.message = message;
		this.context = context;
	}

	public void showDialog() {
		getWindow().setWindowAnimations(R.style.centerDialogWindowAnim);

		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;
		int[] wh = DisplayUtils.getScreenWidthAndHeight(getContext());
		// The window takes 60% of screen width and 80% of height, so a 1080x1920 screen gives
		// 648x1536.
		wl.width = (int) (wh[0] * 0.6);
		wl.height = (int) (wh[1] * 0.8);

		getWindow().setAttributes(wl);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_view_barcode_dialog);
		initView();
	}

	private void initView() {
		ivBarCode = (ImageView) this.findViewById(R.id.iv_bar_code);
		ivCancel = this.findViewById(R.id.cancel);
		// A null or empty message leaves the image view blank. If create2DCode throws, the stack
		// trace is printed and the dialog still shows without a code.
		if (!TextUtils.isEmpty(message)) {
			try {
				Bitmap bitmap = CreateBarCodeUtil.create2DCode(message);
				ivBarCode.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
}
