/*
 * Shows a message with confirm and cancel buttons in a themed dialog and reports which button was
 * pressed. Both constructors call init first, which inflates the layout and caches the views that
 * every setter writes to. A click on either button calls the matching listener method, if one is
 * set, and then dismisses the dialog.
 */
package com.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvinia.chuangkebang.R;

/**
 * 单一提示窗口
 */
public class NormalDialog extends Dialog implements View.OnClickListener {
	/**
	 * Callbacks run before the dialog is dismissed; either may be left empty.
	 */
	public static interface OnDialogClickListener{
		void onConfirmClick();
		void onCancelClick();
	};
	
	private TextView messageView;			// 信息文本显示器
	
	private TextView confirmView;			// 确定按钮显示器
	private TextView cancelView;			// 取消按钮显示器
	private View divider;
	
	private OnDialogClickListener listener;

	public  NormalDialog(Context context){
		super(context,R.style.common_dialog);
		init();
		
	}

	public NormalDialog(Context context,String message,String confirmmsg,String cancelmsg, OnDialogClickListener onDialogClickListener ) {
		super(context,R.style.common_dialog);
		init();
		messageView.setText(message);
		confirmView.setText(confirmmsg);
		cancelView.setText(cancelmsg);
		listener = onDialogClickListener;
	}

	/**
	 * Must run before any setter, since it sets the content view and fills the message, button and
	 * divider fields that the setters use.
	 */
	private void init() {
		setContentView(R.layout.common_dialog_normal_dialog);
		
		messageView = (TextView) findViewById(R.id.message);
		
		confirmView = (TextView) findViewById(R.id.confirm);
		cancelView = (TextView) findViewById(R.id.cancel);
		divider=findViewById(R.id.divider);
		
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	/**
	 * The listener is optional; with none set, either button still closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			if(listener != null )
				listener.onConfirmClick();
			
			dismiss();
			break;
		case R.id.cancel:
			if(listener != null )
				listener.onCancelClick();

			dismiss();
			break;
		default:
			break;
		}
	}
	
	public void show(){
		// Exceptions during show are swallowed, so a failed show leaves the dialog hidden instead
		// of crashing.
		if(this.getContext() != null ){
			try{
				super.show();
			}catch(Exception e){
			}
		}
	}

	
	public void setMessage(String message){
		if(messageView != null )
			messageView.setText(message);
	}
	
	public void setConfirmButtonText(String confirm){
		confirmView.setText(confirm);
	}
	
	public void setCancelButtonText(String cancel){
		cancelView.setText(cancel);
	}
	
	public void showCancelButton(){
		cancelView.setVisibility(View.VISIBLE);
		divider.setVisibility(View.GONE);
	}
	
	public void hideCancelButton(){
		cancelView.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}
	
	public void showConfirmButton(){
		confirmView.setVisibility(View.VISIBLE);
		divider.setVisibility(View.GONE);
	}
	
	public void hideConfirmButton(){
		confirmView.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}

	/**
	 * Replaces any listener passed to the constructor; passing null makes both buttons only
	 * dismiss.
	 */
	public void setDialogListener(OnDialogClickListener listener){
		this.listener = listener;
	}
	
}
