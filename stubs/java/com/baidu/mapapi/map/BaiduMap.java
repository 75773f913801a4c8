// Stand-in for the Baidu map SDK (not served; the map renderer is not rebuilt): keeps what the app asks of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** 只记下地图中心和覆盖物，不绘制 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private LatLng mTarget;
	private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			mTarget = update.target;
		}
	}

	public void addOverlay(OverlayOptions options) {
		mOverlays.add(options);
	}

	/** 地图中心 */
	public LatLng getTarget() {
		return mTarget;
	}

	public List<OverlayOptions> getOverlays() {
		return mOverlays;
	}
}
