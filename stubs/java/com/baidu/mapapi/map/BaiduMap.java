// Stand-in for the Baidu map SDK (not served; the map renderer is not rebuilt): keeps what the app asks of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled;
	private LatLng mTarget;
	private float mZoom = 12;
	private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();

	public void setMapType(int type) {
		mMapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			mTarget = update.target;
		}
		mZoom += update.zoomBy;
	}

	public void addOverlay(OverlayOptions options) {
		mOverlays.add(options);
	}

	public int getMapType() {
		return mMapType;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	/** 地图中心 */
	public LatLng getTarget() {
		return mTarget;
	}

	public float getZoom() {
		return mZoom;
	}

	public List<OverlayOptions> getOverlays() {
		return mOverlays;
	}
}
