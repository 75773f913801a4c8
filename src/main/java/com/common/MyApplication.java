package com.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: reachable from anywhere through getApp(), and it keeps the activity
 * that is in front, over which UpdateUtils shows its dialogs.
 */
public class MyApplication extends Application {

	private static MyApplication app;

	private static Activity currentActivity;

	public static MyApplication getApp() {
		return app;
	}

	/**
	 * The activity last resumed, or null when none has been resumed yet.
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}
}
