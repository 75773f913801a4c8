/*
 * Tests push registration and notification clicks with Robolectric. startAndBind signs in a fresh
 * user and starts MainActivity. It then polls the server's channels table until a row pairs the
 * push channel id plus "park_manage" with that user's uid, and checks that the user's uid is the
 * only push tag. Tests inspect that row, make the bind request fail, or restart with freshApp
 * after clearing the receiver's static tags. Click intents go through deliver, which runs the
 * manifest's receiver as the system would.
 */
package com.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.module.AppTestSupport;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;
import com.module.login.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The start binds the push channel for the signed-in user; a newOrder notification opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BaiduPushReceiverTest extends AppTestSupport {

	/** Starts the app signed in and returns the channel row the server keeps for the user once bound. */
	private static JsonObject startAndBind() {
		// "136" followed by the last eight digits of nanoTime, zero-padded: 1234567890123 %
		// 100000000 = 67890123, giving "13667890123". Each run therefore signs in with a different
		// 11-digit name.
		UserInfo user = signIn(String.format("136%08d", System.nanoTime() % 100000000), "推送用户");
		UserCookieSharePreference.saveIsFirst(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		String channel = PushManager.getChannelId() + "park_manage";
		// A one-element array, because the lambda cannot assign a local variable.
		JsonObject[] row = new JsonObject[1];
		waitFor(() -> {
			for (JsonElement e : JsonParser.parseString(control("state?table=channels")).getAsJsonArray()) {
				JsonObject r = e.getAsJsonObject();
				// Both the channel and the uid must match, so a row left by an earlier user on the
				// same channel does not end the wait.
				if (channel.equals(r.get("channelId").getAsString()) && r.get("uid").getAsString().equals(String.valueOf(user.getUid()))) {
					row[0] = r;
				}
			}
			return row[0] != null;
		});
		// List.of with one element equals only a list of exactly that tag, so a leftover tag fails
		// this check.
		assertEquals(List.of(String.valueOf(user.getUid())), PushManager.getTags());
		return row[0];
	}

	@Test
	public void theStartBindsTheChannelForTheUser() {
		JsonObject row = startAndBind();
		assertEquals("_store_supplier", row.get("appKey").getAsString());
		assertEquals("android", row.get("device").getAsString());
		assertEquals("绑定成功", lastToast());
	}

	@Test
	public void aFailedBindIsTriedAgain() {
		// There is nothing to assert beyond startAndBind. It passes only if a bound row still
		// appears after the first bind request has failed, so the bind must be sent again.
		control("fail?op=api.app.example/api/push/bind&message=推送服务维护中");
		startAndBind();
	}

	@Test
	public void aBindAfterARestartDropsTheLastUsersTag() throws Exception {
		startAndBind();
		freshApp();
		// tags is static, so it outlives freshApp in the same JVM; it is cleared here so that the
		// second startAndBind sees only the new user's uid.
		BaiduPushReceiver.tags.clear();
		startAndBind();
	}

	@Test
	public void onlyANewOrderNotificationOpensTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		deliver(click("{\"messageType\":\"newMessage\",\"params\":\"1\"}"));
		// A newMessage click must start no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		deliver(click("{\"messageType\":\"newOrder\",\"params\":\"2001\"}"));
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The receiver starts the activity from a non-activity context, and Android requires
		// FLAG_ACTIVITY_NEW_TASK there.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/** Delivers the broadcast as the system does to the receivers the manifest declares for it (Robolectric does not). */
	private static void deliver(Intent intent) throws ReflectiveOperationException {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must resolve for the click action in this package; otherwise the
		// manifest declaration is missing or doubled.
		assertEquals(1, receivers.size());
		for (ResolveInfo info : receivers) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
		}
	}

	private static Intent click(String custom) {
		// setPackage limits resolution to this app's receivers. The custom JSON, carrying
		// messageType and params, travels in EXTRA_EXTRA.
		return new Intent(PushConstants.ACTION_NOTIFICATION_CLICK).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(PushConstants.EXTRA_NOTIFICATION_TITLE, "新订单").putExtra(PushConstants.EXTRA_EXTRA, custom);
	}
}
