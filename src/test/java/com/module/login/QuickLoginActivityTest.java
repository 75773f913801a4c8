/*
 * Tests SMS-code log-in on QuickLoginActivity: a code is requested for a phone, read back from the
 * test server, typed and sent. The screen and its controller are kept in fields so a test can
 * pause, stop and restart the same activity while the main looper's clock moves on. askCode must
 * run before logIn, since it creates them. smsCode is shared with the registration tests to read
 * the code the server recorded.
 */
package com.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.module.AppTestSupport;
import com.module.UserCookie;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Log-in with an SMS code; an unknown phone is offered the registration. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginActivityTest extends AppTestSupport {

	/** The code the server sent to the phone last, once it has sent one. */
	static String smsCode(String phone) {
		// Polls until the server's answer for this mobile holds a code, then asks again and parses
		// it, so it returns the code recorded last.
		waitFor(() -> control("sms?mobile=" + phone).contains("code"));
		return JsonParser.parseString(control("sms?mobile=" + phone)).getAsJsonObject().get("code").getAsString();
	}

	/**
	 * The controller lets a test drive lifecycle steps on the same activity that quick holds.
	 */
	private ActivityController<QuickLoginActivity> screen;
	private QuickLoginActivity quick;

	private void askCode(String phone) {
		// Each call builds a new screen and replaces the earlier one in both fields.
		screen = Robolectric.buildActivity(QuickLoginActivity.class).setup();
		quick = screen.get();
		((EditText) quick.findViewById(R.id.account_view)).setText(phone);
		quick.findViewById(R.id.get_verification_code).performClick();
	}

	private void logIn(String code) {
		((EditText) quick.findViewById(R.id.verification_code)).setText(code);
		quick.findViewById(R.id.login_view).performClick();
	}

	@Test
	public void logInWithTheCodeSent() {
		String phone = LoginActivityTest.phone();
		JsonObject row = LoginActivityTest.user(phone, "secret1");
		control("member?uid=" + row.get("uid").getAsLong() + "&days=30");
		askCode(phone);
		String code = smsCode(phone);
		TextView get = (TextView) quick.findViewById(R.id.get_verification_code);
		// While counting down, the button's text ends in seconds and the button ignores taps.
		assertTrue(get.getText().toString().endsWith("s"));
		assertFalse(get.isClickable());
		// the countdown ends while the user reads the SMS elsewhere
		screen.pause().stop();
		// Sixty-one seconds of main-looper time pass while the screen is stopped, so after resume
		// the button must be back on its retry label and clickable; the countdown keeps running
		// through a stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		screen.restart().resume();
		assertEquals("重新获取", get.getText().toString());
		assertTrue(get.isClickable());

		// The code read before the countdown ended is still accepted.
		logIn(code);
		waitFor(quick::isFinishing);
		assertTrue(UserCookie.getInstance().isAuthPassed());
		assertEquals(row.get("uid").getAsLong(), UserCookie.getInstance().getUserInfo().getUid());
		// With a 30-day member row and no master row seeded, the permission calls are expected to
		// give "1" for isMaster() and a true isVip().
		waitFor(() -> "1".equals(UserCookie.getInstance().isMaster()) && UserCookie.getInstance().isVip());
	}

	@Test
	public void aWrongOrEmptyCodeAndABadPhoneAreRefused() {
		String phone = LoginActivityTest.phone();
		LoginActivityTest.user(phone, "secret1");
		askCode(phone);
		String code = smsCode(phone);
		logIn("");
		assertTrue(dialogText().contains("验证码不能为空"));
		// Picks a code that is wrong whatever six digits were sent.
		logIn(code.equals("000000") ? "111111" : "000000");
		waitFor(() -> dialogText().contains("验证码错误"));
		assertFalse(quick.isFinishing());

		// A seven-digit number is refused on the code request itself.
		askCode("1390000");
		assertTrue(dialogText().contains("请输入正确的手机号"));
		// The code goes into the new screen askCode just built; after the phone is emptied, the
		// empty phone is what the log-in click refuses.
		logIn("123456");
		((EditText) quick.findViewById(R.id.account_view)).setText("");
		quick.findViewById(R.id.login_view).performClick();
		assertTrue(dialogText().contains("手机号不能为空"));
	}

	@Test
	public void anUnknownPhoneIsOfferedTheRegistration() {
		String phone = LoginActivityTest.phone();
		askCode(phone);
		// An unregistered phone is offered registration instead of a code, and the server holds no
		// SMS for it, answering the literal "null".
		waitFor(() -> dialogText().contains("该手机号未注册过Acme帐号,是否完成此手机号码的注册?"));
		assertEquals("null", control("sms?mobile=" + phone));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Intent next = shadowOf(quick).getNextStartedActivity();
		assertEquals(FirstVerifyActivity.class.getName(), next.getComponent().getClassName());
		// Confirming opens the first registration step with type 0 and the phone carried over, and
		// it closes this screen.
		assertEquals(0, next.getIntExtra("type", -1));
		assertEquals(phone, next.getStringExtra("phone"));
		assertTrue(quick.isFinishing());
	}
}
