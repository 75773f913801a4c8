/*
 * Shows a fixed loading layout in a dialog styled with the shared common dialog theme.
 */
package com.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.solvinia.chuangkebang.R;

public class LoadingDialog extends Dialog {
	
	public LoadingDialog(Context context){
		super(context,R.style.common_dialog);
		setContentView(R.layout.common_dialog_loading);
	}
}
