/*
 * Thin pass-through to android.util.Log at debug level.
 */
package com.common.utils;

import android.util.Log;

public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
