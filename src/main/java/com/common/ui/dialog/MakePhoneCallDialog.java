/*
 * Builds a confirm dialog that shows a message and, on confirm, starts a direct phone call to the
 * given number.
 */
package com.common.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class MakePhoneCallDialog extends NormalDialog {
	
	public MakePhoneCallDialog(Context context, String notification, String phoneNumber) {
		super(context);
		setMessage(notification);

		setDialogListener(new OnDialogClickListener() {

			@Override
			public void onConfirmClick() {
				// A null or empty number places no call, and the parent still dismisses; "10086"
				// is dialed as "tel:10086", while a value already holding "tel:" is parsed
				// unchanged.
				if (!TextUtils.isEmpty(phoneNumber)) {
					//防止电话出现异常，在进行拨打电话判断
					if (phoneNumber.contains("tel:")) {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse(phoneNumber));
						getContext().startActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phoneNumber));
						getContext().startActivity(intent);
					}
				}
			}

			@Override
			public void onCancelClick() {
				
			}
		});
	}
	
	public void show(){
		// Exceptions from showing are swallowed, so a failed show leaves no dialog and no crash.
		try{
			super.show();
		}catch(Exception e){
		}
	}

}
