// Stand-in for the Baidu push SDK (no push service on this machine): binds at once and keeps the tags set.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * startWork 异步绑定：稍后在主线程调用应用在清单里注册的 PushMessageReceiver 的 onBind(0, ...)。
 * setTags / delTags 只记录标签。
 */
public class PushManager {

	private static final String CHANNEL_ID = String.valueOf(Math.abs(new Random().nextLong() % 10000000000000000L));
	private static final String USER_ID = String.valueOf(Math.abs(new Random().nextLong() % 10000000000000000L));
	private static final List<String> sTags = new ArrayList<String>();

	public static void startWork(final Context context, int loginType, final String apiKey) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName());
				for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
					try {
						// Unlike the real SDK, which binds through its push service and can fail,
						// this calls onBind on a new receiver instance, always with code 0 and
						// locally made ids.
						Object receiver = Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
						((PushMessageReceiver) receiver).onBind(context, 0, String.valueOf(apiKey.hashCode() & 0x7fffffff),
								USER_ID, CHANNEL_ID, String.valueOf(System.currentTimeMillis()));
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		});
	}

	public static void setTags(Context context, List<String> tags) {
		for (String tag : tags) {
			if (!sTags.contains(tag)) {
				sTags.add(tag);
			}
		}
	}

	public static void delTags(Context context, List<String> tags) {
		sTags.removeAll(tags);
	}

	/** 测试用：当前标签 */
	public static List<String> getTags() {
		return new ArrayList<String>(sTags);
	}

	/** 测试用：绑定得到的 channel id */
	public static String getChannelId() {
		return CHANNEL_ID;
	}
}
