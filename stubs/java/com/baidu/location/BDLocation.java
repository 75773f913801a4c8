// Stand-in for the Baidu location SDK (no location service on this machine): reports the fix a test sets with LocationClient.setFix, else no fix.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private final int mLocType;
	private final String mCity;

	BDLocation(int locType, String city) {
		mLocType = locType;
		mCity = city;
	}

	public int getLocType() {
		return mLocType;
	}

	/** 城市名；未定位成功或未设置 setIsNeedAddress(true) 时为 null */
	public String getCity() {
		return mCity;
	}
}
