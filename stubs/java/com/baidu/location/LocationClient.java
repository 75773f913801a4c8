// Stand-in for the Baidu location SDK (no location service on this machine): reports the fix a test sets with LocationClient.setFix, else no fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() 后在主线程回调一次定位结果：测试用 setFix 设置了城市时为定位成功，否则为定位失败（没有城市）。
 */
public class LocationClient {

	private static String sFixCity;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	/** 测试用：设置当前所在城市，null 为无法定位 */
	public static void setFix(String city) {
		sFixCity = city;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
		final BDLocation location = new BDLocation(mOption.isNeedAddress ? sFixCity : null);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStarted) {
					for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
						l.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}
}
