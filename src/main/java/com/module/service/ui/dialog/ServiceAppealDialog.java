/*
 * Collects free-text appeal content in a dialog and hands it to an OnAppealDialogClickListener on
 * confirm; cancel just closes the dialog without calling the listener.
 */
package com.module.service.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.chuangkebang.R;

/**
 * 申诉对话框
 */
public class ServiceAppealDialog extends Dialog{
	private TextView cancelView, confirmView;
	private EditText messageView;
	private View divider;

	private OnAppealDialogClickListener listener;

	public ServiceAppealDialog(Context context,OnAppealDialogClickListener listener) {
		super(context, R.style.common_dialog);
		this.listener=listener;
		init();
	}
	private void init(){
		 setContentView(R.layout.service_view_appeal_dialog);
	     messageView=(EditText) findViewById(R.id.message);
	     // Cancel dismisses with no callback, unlike NormalDialog, so a caller cannot tell a
	     // cancel from a back press.
	     findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	     findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input shows a toast and keeps the dialog open. Whitespace-only text is not
				// trimmed, so it passes.
				if(TextUtils.isEmpty(messageView.getText().toString())){
					Toast.makeText(getContext(), "请填写申诉内容", Toast.LENGTH_SHORT).show();
				}else{
					if(listener!=null){
						// The text is read at tap time, so the listener gets exactly what was
						// typed, for example " ok " with its spaces.
						listener.onAppeal(messageView.getText().toString());
					}
					// Dismiss follows the callback, so the dialog closes even when the listener is
					// null.
					dismiss();
				}
			}
		});
	}
	public interface OnAppealDialogClickListener {
		public void onAppeal(String content);
	}
}
