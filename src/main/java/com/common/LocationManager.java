/*
 * Wraps one shared Baidu LocationClient. The first start builds and configures it, every start
 * swaps in the new listener and starts it, and stop clears the listener before stopping the
 * client.
 */
package com.common;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位。start后每次定位结果交给当前的listener，直到stop。
 */
public class LocationManager {

	public interface LocationListener {
		void onLocSuccess(BDLocation loc);
	}

	private static LocationClient client;
	private static LocationListener listener;

	public static void start(LocationListener l) {
		listener = l;
		// The client and its forwarding callback are made only once, so setLocOption and
		// registration happen on the first start alone.
		if (client == null) {
			client = new LocationClient(MyApplication.getApp());
			LocationClientOption option = new LocationClientOption();
			// 需要城市名
			option.setIsNeedAddress(true);
			client.setLocOption(option);
			client.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Results that arrive after stop() find listener null and are dropped.
					if (listener != null) {
						listener.onLocSuccess(location);
					}
				}
			});
		}
		client.start();
	}

	public static void stop() {
		listener = null;
		if (client != null) {
			client.stop();
		}
	}
}
