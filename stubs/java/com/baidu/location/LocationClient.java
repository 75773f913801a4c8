// Stand-in for the Baidu location SDK (no location service on this machine): reports the fix a test sets with LocationClient.setFix, else no fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() 后在主线程回调一次定位结果：测试用 setFix 设置了城市时为网络定位成功，否则为定位失败（TypeCriteriaException）。
 */
public class LocationClient {

	private static String sFixCity;
	private static int sStartCount;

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

	/** 测试用：start() 被调用的次数 */
	public static int getStartCount() {
		return sStartCount;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		mStarted = true;
		sStartCount++;
		final BDLocation location = sFixCity == null
				? new BDLocation(BDLocation.TypeCriteriaException, null)
				: new BDLocation(BDLocation.TypeNetWorkLocation, mOption.isNeedAddress ? sFixCity : null);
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
