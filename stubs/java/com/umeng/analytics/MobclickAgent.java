// Stand-in for the UMeng analytics SDK (nothing is reported from this machine).
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}
}
