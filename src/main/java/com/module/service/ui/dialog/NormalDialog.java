/*
 * Builds a two-button message dialog from a fixed layout, passes taps to an optional
 * OnDialogClickListener, and dismisses after either button. Both constructors call init first so
 * the view fields are set. The one-argument form leaves the message and listener empty until
 * setMessage and setDialogListener are called. The show/hide methods switch button visibility
 * after construction.
 */
package com.module.service.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvinia.chuangkebang.R;

/**
 * 普通系统dialog
 * 
 */
public class NormalDialog extends Dialog implements View.OnClickListener {
	private TextView messageView, confirmView, cancelView;
	private View divider;
	private OnDialogClickListener listener;

	public NormalDialog(Context context, String message, OnDialogClickListener listener) {
		super(context, R.style.common_dialog);
		init();
		messageView.setText(message);
		this.listener = listener;
	}

	public NormalDialog(Context context) {
		super(context, R.style.common_dialog);
		init();
	}

	/**
	 * Inflates the layout and caches its views; the dialog itself receives both button clicks
	 * through onClick.
	 */
	private void init() {
		setContentView(R.layout.common_dialog_normal_dialog);
		messageView = (TextView) findViewById(R.id.message);
		confirmView = (TextView) findViewById(R.id.confirm);
		cancelView = (TextView) findViewById(R.id.cancel);
		divider = findViewById(R.id.divider);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The listener runs before dismiss, so its callback sees the dialog still showing; with a
		// null listener the tap just closes the dialog.
		switch (v.getId()) {
		case R.id.cancel:
			if (listener != null) {
				listener.onCancelClick();
			}
			dismiss();
			break;
		case R.id.confirm:
			if (listener != null) {
				listener.onConfirmClick();
			}
			dismiss();
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show() {
		// Skips showing when there is no context and drops any exception from Dialog.show, so a
		// call whose window can't be shown does nothing.
		if (getContext() != null) {
			try {
				super.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置提示文字
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	public void setConfirmButtonText(String confirm) {
		confirmView.setText(confirm);
	}

	public void setCancelButtonText(String cancel) {
		cancelView.setText(cancel);
	}

	public void showCancelButton() {
		cancelView.setVisibility(View.VISIBLE);
		divider.setVisibility(View.GONE);
	}

	public void hideCancelButton() {
		cancelView.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}

	public void showConfirmButton() {
		confirmView.setVisibility(View.VISIBLE);
		divider.setVisibility(View.GONE);
	}

	public void hideConfirmButton() {
		confirmView.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}

	public void setDialogListener(OnDialogClickListener listener) {
		this.listener = listener;
	}

	public interface OnDialogClickListener {
		public void onConfirmClick();

		public void onCancelClick();
	}

}
