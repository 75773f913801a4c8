package com.module.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 百度地图导航. The map SDK has no navigation of its own here, so this asks the Baidu Map app
 * for a route through its URI scheme, and shows the place on Baidu's web map when the app is not
 * installed.
 */
public class NaviManager {

	public static void startNavi(Activity activity, float lat, float lng, String address) {
		String name = Uri.encode(address);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=latlng:"
				+ lat + "," + lng + "|name:" + name + "&mode=driving"));
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/marker?location=" + lat + ","
					+ lng + "&title=" + name + "&content=" + name + "&output=html&src=" + activity.getPackageName()));
		}
		activity.startActivity(intent);
	}
}
