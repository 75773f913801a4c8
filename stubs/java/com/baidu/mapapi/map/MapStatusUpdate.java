// Stand-in for the Baidu map SDK (not served; the map renderer is not rebuilt): keeps what the app asks of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 移动到 target；缩放时 target 为 null */
public class MapStatusUpdate {

	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
