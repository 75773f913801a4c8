/*
 * Gives fragments dialog, toast and activity-start helpers built on the host activity. Each helper
 * that needs the activity returns early while getActivity() is null.
 */
package com.common.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.common.ui.dialog.LoadingDialog;
import com.common.ui.dialog.NormalDialog;

/**
 * Base of every fragment: the same helpers as BaseActivity. They are called from request
 * callbacks, so each does nothing once the fragment has left its activity.
 */
public class BaseFragment extends Fragment {

	/**
	 * Created on the first showLoadingDialog against the activity attached at that moment, then
	 * reused.
	 */
	private LoadingDialog loadingDialog;

	public void showInfoDialog(String msg) {
		if (getActivity() == null) {
			return;
		}
		NormalDialog dialog = new NormalDialog(getActivity(), msg, "确定", "取消", null);
		// The info dialog is a NormalDialog with its cancel button hidden, which leaves only 确定.
		dialog.hideCancelButton();
		dialog.show();
	}

	public void showNormalDialog(String msg, NormalDialog.OnDialogClickListener listener) {
		if (getActivity() == null) {
			return;
		}
		new NormalDialog(getActivity(), msg, "确定", "取消", listener).show();
	}

	public void showLoadingDialog(String msg) {
		if (getActivity() == null) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		// The isShowing check stops repeated calls from showing the same dialog twice.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Needs no activity check because it only touches a dialog that already exists, and it does
	 * nothing when none is showing.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showShortToast(String msg) {
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Class<?> cls) {
		if (getActivity() == null) {
			return;
		}
		// Goes to Fragment.startActivity(Intent), not to this Class overload, so it does not
		// recurse.
		startActivity(new Intent(getActivity(), cls));
	}
}
