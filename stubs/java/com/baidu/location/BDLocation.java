// Stand-in for the Baidu location SDK (no location service on this machine): reports the fix a test sets with LocationClient.setFix, else no fix.
package com.baidu.location;

public class BDLocation {

	private final String mCity;

	BDLocation(String city) {
		mCity = city;
	}

	/** 城市名；未定位成功或未设置 setIsNeedAddress(true) 时为 null */
	public String getCity() {
		return mCity;
	}
}
