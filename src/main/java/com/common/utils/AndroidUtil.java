/*
 * Keyboard helper that hides the soft input for whichever view in the activity currently holds
 * focus.
 */
package com.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtil {

	/**
	 * 收起软键盘，返回是否收起了
	 */
	public static boolean hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to hide from, so it reports false.
		if (focus == null) {
			return false;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
}
