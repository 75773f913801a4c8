// Stand-in for the UMeng analytics SDK (nothing is reported from this machine): keeps the events counted.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	private static final List<String> sEvents = new ArrayList<String>();

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		sEvents.add(eventId);
	}

	/** 测试用：已统计的事件 id */
	public static List<String> getEvents() {
		return new ArrayList<String>(sEvents);
	}
}
