// Stand-in for the Baidu map SDK (not served; the map renderer is not rebuilt): keeps what the app asks of the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** 不绘制地图，只显示底色 */
public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
