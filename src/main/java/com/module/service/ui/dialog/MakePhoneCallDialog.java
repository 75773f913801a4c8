/*
 * Shows a confirm/cancel dialog with the given message and, on confirm, starts an ACTION_CALL
 * intent for the given number, adding the "tel:" scheme when the string lacks it.
 */
package com.module.service.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.module.service.utils.VerificationUtil;

public class MakePhoneCallDialog extends NormalDialog {

	/**
	 * Confirm places a call only when phoneNumber passes verifyNumber; cancel does nothing beyond
	 * the dismiss that NormalDialog performs.
	 */
	public MakePhoneCallDialog(Context context, String notification, final String phoneNumber) {
		super(context);
        setMessage(notification);
        setDialogListener(new OnDialogClickListener() {
			@Override
			public void onConfirmClick() {
				// verifyNumber accepts only non-empty all-digit strings, so "12345" dials
				// tel:12345, while "123-45" starts no call and the dialog still closes.
				if(VerificationUtil.verifyNumber(phoneNumber)){
					if(phoneNumber.contains("tel:")){
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(phoneNumber));
		                getContext().startActivity(intent);
					}else{
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
	                    getContext().startActivity(intent);
					}
					
				}
			}
			
			@Override
			public void onCancelClick() {
				
			}
		});
	}
	
	@Override
	public void show() {
		// Any exception from show is caught and dropped, so a failed show leaves no dialog and
		// reports nothing.
		try {
			super.show();
		} catch (Exception e) {
		}
	}
}
