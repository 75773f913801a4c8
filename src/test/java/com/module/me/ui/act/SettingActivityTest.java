/*
 * Logs out from SettingActivity after signing in and setting the VIP, reserve and master flags. It
 * checks that the stored and cached user is cleared, the flags are back to their logged-out values
 * and the last account is kept. It also checks that MainActivity is started in a new, cleared
 * task.
 */
package com.module.me.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.module.AppTestSupport;
import com.module.UserCookie;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestSupport {

	@Test
	public void logOutForgetsTheUserAndStartsMainAfresh() {
		// Same 11-digit scheme as MeActivityTest.phone: "139" and the last eight digits of
		// nanoTime.
		String phone = String.format("139%08d", System.nanoTime() % 100000000);
		signIn(phone, "张三");
		// The flags are set away from their logged-out values so the asserts show logout resets
		// them: master to "1" and meeting room base to "0".
		UserCookie.getInstance().setIsVip(true);
		UserCookie.getInstance().setIsReserve(true);
		UserCookie.getInstance().setIsMaster("2");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.logout).performClick();

		assertNull(UserCookieSharePreference.getUserInfo());
		assertNull(UserCookie.getInstance().getUserInfo());
		assertFalse(UserCookie.getInstance().isAuthPassed());
		assertFalse(UserCookie.getInstance().isVip());
		assertFalse(UserCookie.getInstance().isReserve());
		assertEquals("1", UserCookie.getInstance().isMaster());
		assertEquals("0", UserCookie.getInstance().getMeetingRoomBasId());
		// The phone number survives logout as the last account.
		assertEquals(phone, UserCookie.getInstance().getLastAccount());
		Intent main = shadowOf(setting).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Both CLEAR_TASK and NEW_TASK must be set on the started intent.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
