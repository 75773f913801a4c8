package com.common.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.common.ui.dialog.LoadingDialog;
import com.common.ui.dialog.NormalDialog;

/**
 * Base of every screen: the info, confirm and loading dialogs and the short toast.
 */
public class BaseActivity extends FragmentActivity {

	private LoadingDialog loadingDialog;

	/**
	 * 单按钮提示窗口
	 */
	public void showInfoDialog(String msg) {
		NormalDialog dialog = new NormalDialog(this, msg, "确定", "取消", null);
		dialog.hideCancelButton();
		dialog.show();
	}

	public void showNormalDialog(String msg, NormalDialog.OnDialogClickListener listener) {
		showNormalDialog(msg, "确定", "取消", listener);
	}

	public void showNormalDialog(String msg, String confirm, String cancel, NormalDialog.OnDialogClickListener listener) {
		new NormalDialog(this, msg, confirm, cancel, listener).show();
	}

	/**
	 * The loading dialog shows no text; msg is kept for the callers' sake.
	 */
	public void showLoadingDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Safe when nothing is showing.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
