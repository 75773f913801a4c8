/*
 * Exercises password log-in on LoginActivity against the test server. A created user logs in, and
 * UserCookie ends up holding the user info, the last account and the permission flags. Wrong or
 * missing input is refused with a dialog. phone() and user() make a fresh account and are shared
 * with the other log-in tests. control(...) also seeds the master, membership and reservation rows
 * the permission calls read, or makes one named request fail. Success is detected by the activity
 * finishing, and the permission flags are awaited separately because they are only set after it.
 */
package com.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.common.ui.dialog.LoadingDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.module.AppTestSupport;
import com.module.UserCookie;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Password log-in, the user info and the permission calls after it, and its error answers. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

	/** A fresh phone number: 139 and eight digits. */
	static String phone() {
		// nanoTime modulo 10^8 has at most eight digits and %08d pads it with zeros, so the result
		// is always 11 digits; a remainder of 42, for example, gives 13900000042.
		return String.format("139%08d", System.nanoTime() % 100000000L);
	}

	/** Makes a user the server knows (as if registered); returns its row. */
	static JsonObject user(String phone, String password) {
		// Phone and password go into the query unescaped, so the callers here pass plain digits
		// and letters; the name parameter is sent without a value.
		return JsonParser.parseString(control("user?phone=" + phone + "&password=" + password + "&name=")).getAsJsonObject();
	}

	/**
	 * Opens a fresh log-in screen, fills both fields and clicks log-in; callers then wait for
	 * either the finish or a dialog.
	 */
	private static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_view)).setText(phone);
		((EditText) login.findViewById(R.id.password_view)).setText(password);
		login.findViewById(R.id.login_view).performClick();
		return login;
	}

	@Test
	public void logInStoresTheUserAndItsPermissions() {
		String phone = phone();
		JsonObject row = user(phone, "secret1");
		long uid = row.get("uid").getAsLong();
		// Seeds the permission answers for this uid: a master row, a membership with days=-1 and a
		// meeting-room reservation at base 101; the negative day count is why isExpire() is
		// expected true below while isVip() stays true.
		control("master?uid=" + uid);
		control("member?uid=" + uid + "&days=-1");
		control("reserve?uid=" + uid + "&base=101");
		LoginActivity login = login(phone, "secret1");
		waitFor(login::isFinishing);

		assertTrue(UserCookie.getInstance().isAuthPassed());
		assertEquals(row.get("uid").getAsLong(), UserCookie.getInstance().getUserInfo().getUid());
		// The user name is the phone masked after its first three digits: 13912345678 becomes
		// 139****5678, with the last four kept by substring(7).
		assertEquals("139****" + phone.substring(7), UserCookie.getInstance().getUserInfo().getUserName());
		assertEquals(phone, UserCookie.getInstance().getLastAccount());
		// the permission calls set the master, membership and meeting-room flags from the server
		waitFor(() -> "2".equals(UserCookie.getInstance().isMaster()) && UserCookie.getInstance().isExpire()
				&& UserCookie.getInstance().isReserve());
		// The expired membership still counts as VIP, and the base id comes back as the string
		// form of the seeded 101.
		assertTrue(UserCookie.getInstance().isVip());
		assertEquals("101", UserCookie.getInstance().getMeetingRoomBasId());
		assertEquals("姑苏创客邦", UserCookie.getInstance().getMeetingRoomBaseName());
		// passwords and SMS codes travel over TLS only
		for (String url : new String[] { LoginHttpClient.LOGIN_URL, LoginHttpClient.QUICK_LOGIN_URL, LoginHttpClient.GET_VERIFY_CODE_URL,
				LoginHttpClient.REGISTER_URL, LoginHttpClient.USER_INFO_URL, LoginHttpClient.FORGOT_PASSWORD, LoginHttpClient.IS_REGISTERD }) {
			// The URL is the assertion message, so a failure names the constant that does not use
			// HTTPS.
			assertTrue(url, url.startsWith("https://"));
		}
	}

	@Test
	public void theLastAccountIsPrefilledAndEmptyFieldsAreRefused() {
		// The last account is read while the screen is created, so it must be saved before the
		// activity is built.
		UserCookie.getInstance().saveLastAccount("13900000000");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13900000000", ((EditText) login.findViewById(R.id.account_view)).getText().toString());
		// With the account prefilled and the password empty, the password check is the one that
		// fires.
		login.findViewById(R.id.login_view).performClick();
		assertTrue(dialogText().contains("密码不能为空"));

		// An empty phone is refused even with a password given, and the screen stays open.
		login = login("", "secret1");
		assertTrue(dialogText().contains("手机号不能为空"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void aWrongPasswordOrAnUnknownAccountIsShown() {
		String phone = phone();
		user(phone, "secret1");
		// A known phone with a wrong password and a never-created phone get different server
		// messages; neither finishes the screen or marks the cookie as authenticated.
		LoginActivity login = login(phone, "secret2");
		waitFor(() -> dialogText().contains("登录失败:帐号或密码错误!"));
		assertFalse(login.isFinishing());

		login = login(phone(), "secret1");
		waitFor(() -> dialogText().contains("帐号不存在"));
		assertFalse(login.isFinishing());
		assertFalse(UserCookie.getInstance().isAuthPassed());
		// the refusal closes the loading dialog too
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing()));
	}

	@Test
	public void theLinksOpenRegisterResetAndSmsLogIn() {
		// links and screens are parallel arrays: each expected screen is the short class name
		// followed by the type extra, or -1 when the intent has none, so quick log-in reads
		// QuickLoginActivity-1.
		int[] links = { R.id.register, R.id.forget_password, R.id.phone_login };
		String[] screens = { "FirstVerifyActivity0", "FirstVerifyActivity1", "QuickLoginActivity-1" };
		for (int i = 0; i < links.length; i++) {
			// A new activity is built for each link, since every click finishes the log-in screen.
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(links[i]).performClick();
			android.content.Intent next = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
			// The greedy regex strips everything up to the last dot, whatever package prefix
			// getShortClassName keeps.
			assertEquals(screens[i], next.getComponent().getShortClassName().replaceFirst(".*\\.", "") + next.getIntExtra("type", -1));
			assertTrue(login.isFinishing());
		}
	}

	@Test
	public void aFailedUserInfoRequestFailsTheLogIn() {
		String phone = phone();
		user(phone, "secret1");
		// Only the user-info request is made to fail, so the password check passes but the log-in
		// must still fail and leave the cookie unauthenticated.
		control("fail?op=open.portal.example/mobile/v3/passport/infos&message=down");
		LoginActivity login = login(phone, "secret1");
		waitFor(() -> dialogText().contains("登录失败"));
		assertFalse(login.isFinishing());
		assertFalse(UserCookie.getInstance().isAuthPassed());
	}
}
