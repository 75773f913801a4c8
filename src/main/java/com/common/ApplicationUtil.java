/*
 * Static helpers that hand out the application-wide Context kept by MyApplication and read this
 * package's versionCode from the PackageManager.
 */
package com.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationUtil {

	public static Context getApplicationContext() {
		// Returns null until MyApplication.onCreate has run, because getApp only reads the static
		// that onCreate sets.
		return MyApplication.getApp();
	}

	/**
	 * 当前安装包的versionCode，读不到时为0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
