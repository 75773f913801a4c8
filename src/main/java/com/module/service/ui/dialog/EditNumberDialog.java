/*
 * A number dialog whose plus and minus buttons step the text by one within min and max. Confirm
 * passes the current number to the listener and closes. The text field is the only place the
 * number is kept.
 */
package com.module.service.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solvinia.chuangkebang.R;

/**
 * 修改数量对话框: 可直接输入, 加减按钮限制在min和max之间
 */
public class EditNumberDialog extends Dialog {
	private EditText numberView;
	private int max, min;
	private EditNumberDialogListener listener;

	/**
	 * Arguments come as max before min, and current is shown as given, without clamping.
	 */
	public EditNumberDialog(Context context, int current, int max, int min, EditNumberDialogListener listener) {
		super(context, R.style.common_dialog);
		this.max = max;
		this.min = min;
		this.listener = listener;
		setContentView(R.layout.service_view_edit_number_dialog);
		numberView = (EditText) findViewById(R.id.message);
		setNumber(current);

		findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Qualified so the field is read, not the constructor parameter of the same name.
				// Example: min 1 and an empty field give max(1, 1 - 1) = 1.
				setNumber(Math.max(EditNumberDialog.this.min, getNumber() - 1));
			}
		});
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: max 5 and text 5 give min(5, 6) = 5, so the number stays put.
				setNumber(Math.min(EditNumberDialog.this.max, getNumber() + 1));
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes without notifying the listener.
				dismiss();
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A typed number is passed on as it is; the listener checks the bounds itself.
				if (TextUtils.isEmpty(numberView.getText().toString())) {
					Toast.makeText(getContext(), "请输入数量", Toast.LENGTH_SHORT).show();
				} else {
					if (EditNumberDialog.this.listener != null) {
						EditNumberDialog.this.listener.onEditFinish(getNumber());
					}
					dismiss();
				}
			}
		});
	}

	/**
	 * 输入为空时按min算
	 */
	private int getNumber() {
		String text = numberView.getText().toString();
		return TextUtils.isEmpty(text) ? min : Integer.parseInt(text);
	}

	private void setNumber(int number) {
		numberView.setText(String.valueOf(number));
		// Puts the cursor after the last digit so typing continues at the end.
		numberView.setSelection(numberView.getText().length());
	}

	public interface EditNumberDialogListener {
		public void onEditFinish(int count);
	}
}
