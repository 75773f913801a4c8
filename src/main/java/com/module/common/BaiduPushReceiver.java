package com.module.common;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alanyan.utils.JsonUtils;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.common.MyApplication;
import com.common.utils.PreferenceUtil;
import com.module.UserCookie;
import com.module.base.ui.act.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles Baidu push callbacks for binding and notification clicks. The other callbacks do
 * nothing.
 */
public class BaiduPushReceiver extends PushMessageReceiver {
	/**
	 * Tags set at the last successful bind, kept so that the next bind can delete them. The list
	 * is static, so it is empty in a new process; the tag is also kept under LAST_TAG in
	 * preferences for that case.
	 */
	public static ArrayList<String> tags = new ArrayList<String>();

	private static final String LAST_TAG = "push_last_tag";

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		if (errorCode == 0) {
			// 绑定成功
			Toast.makeText(MyApplication.getApp(), "绑定成功", Toast.LENGTH_SHORT).show();
			UserCookie.getInstance().setBaiduChannelId(channelId+"fuwushan");
			// Registers the channel with the app's server. PushBindChannelHttpClient retries a
			// failed bind.
			PushBindChannelHttpClient.bindChannel(channelId+"park_manage");
			
			// Removes the previous tags first, so that only the current user's id stays as a tag
			// on this device.
			PreferenceUtil sp = new PreferenceUtil();
			if (tags.isEmpty() && sp.get(LAST_TAG) != null) {
				tags.add(sp.get(LAST_TAG));
			}
			PushManager.delTags(context, tags);
			
			// 设置新标签
			tags.clear();
			tags.add(String.valueOf(UserCookie.getInstance().getUserId()));
			sp.set(LAST_TAG, tags.get(0));
			// The tag is the user id, so pushes sent to that tag reach this device.
			PushManager.setTags(context, tags);
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		// Only notifications whose custom content has messageType "newOrder" open the main screen.
		// All others are ignored.
		if (customContentString != null) {
			PushWrapper push = JsonUtils.toObject(customContentString, PushWrapper.class);
			if("newOrder".equals(push.getMessageType())){
				Intent mainIntent = new Intent(context, MainActivity.class);
				// 在新任务中打开主界面
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// Starting an activity from a receiver's non-Activity context needs the
				// FLAG_ACTIVITY_NEW_TASK set above.
				context.startActivity(mainIntent);
			}
		}
	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}
}
