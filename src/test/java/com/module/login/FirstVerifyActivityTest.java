/*
 * Drives the register and password-reset flows end to end through FirstVerifyActivity,
 * SecondVerifyActivity and SetPasswordActivity, ending on LoginActivity with the phone and new
 * password filled in. The first helper opens the first screen with a type extra, types a phone and
 * asks for a code. verify builds on it: it confirms the send dialog, reads the code through
 * QuickLoginActivityTest.smsCode and moves on to the password screen. The tests then check the
 * toast, the password the server's users table now holds, and the refusals for a taken, unknown or
 * malformed phone.
 */
package com.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.module.AppTestSupport;
import com.module.UserCookie;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register and reset the password: phone, SMS code, password, then the log-in prefilled. */
@RunWith(RobolectricTestRunner.class)
public class FirstVerifyActivityTest extends AppTestSupport {

	/** FirstVerifyActivity of the type (0 register, 1 reset) with the phone typed and "get code" clicked. */
	static FirstVerifyActivity first(int type, String phone) {
		// The type extra picks the flow; setup() takes the activity through create, start and
		// resume so its views exist before the phone is typed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstVerifyActivity.class).putExtra("type", type);
		FirstVerifyActivity first = Robolectric.buildActivity(FirstVerifyActivity.class, intent).setup().get();
		((EditText) first.findViewById(R.id.account_view)).setText(phone);
		first.findViewById(R.id.get_verify_code).performClick();
		return first;
	}

	/** From FirstVerify to SetPassword: confirms the send, types the code the server sent and goes on. */
	private static SetPasswordActivity verify(int type, String phone) {
		FirstVerifyActivity first = first(type, phone);
		// The confirmation naming the phone is awaited rather than asserted, because it only shows
		// after an asynchronous answer to the click.
		waitFor(() -> dialogText().contains("是否向" + phone + "发送验证码?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// Confirming starts SecondVerifyActivity; next(...) takes that started screen, and its
		// prompt must repeat the phone.
		SecondVerifyActivity second = next(first, SecondVerifyActivity.class);
		assertTrue(texts(second).contains("请输入" + phone + "收到的短信验证码"));
		((EditText) second.findViewById(R.id.verify_code)).setText(QuickLoginActivityTest.smsCode(phone));
		second.findViewById(R.id.next).performClick();
		// SecondVerify closes itself once the code is accepted; only then is the SetPassword
		// screen it started fetched.
		waitFor(second::isFinishing);
		return next(second, SetPasswordActivity.class);
	}

	/**
	 * Returns the stored password of the last users row whose ac field equals the phone, or null
	 * when none matches; the scan does not stop at the first match.
	 */
	private static String password(String phone) {
		JsonObject row = null;
		for (var e : JsonParser.parseString(control("state?table=users")).getAsJsonArray()) {
			if (phone.equals(e.getAsJsonObject().get("ac").getAsString())) {
				row = e.getAsJsonObject();
			}
		}
		return row == null ? null : row.get("password").getAsString();
	}

	@Test
	public void registerThenLogIn() {
		// A fresh phone keeps the users table from already holding this number before registering.
		String phone = LoginActivityTest.phone();
		SetPasswordActivity set = verify(0, phone);
		((EditText) set.findViewById(R.id.password_view)).setText("newpass1");
		set.findViewById(R.id.submit).performClick();
		waitFor(set::isFinishing);
		// Success is reported by a toast, and the server row must carry the new password exactly
		// as typed.
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", password(phone));

		// After registering, the log-in screen opens with both fields prefilled, so one click logs
		// in, and the logged-in account must be the new phone.
		LoginActivity login = next(set, LoginActivity.class);
		assertEquals(phone, ((EditText) login.findViewById(R.id.account_view)).getText().toString());
		assertEquals("newpass1", ((EditText) login.findViewById(R.id.password_view)).getText().toString());
		login.findViewById(R.id.login_view).performClick();
		waitFor(login::isFinishing);
		assertEquals(phone, UserCookie.getInstance().getUserInfo().getAc());
	}

	@Test
	public void resetThePassword() {
		String phone = LoginActivityTest.phone();
		// A reset needs an existing user, so one is created first with an old password that the
		// reset must replace.
		LoginActivityTest.user(phone, "oldpass1");
		SetPasswordActivity set = verify(1, phone);
		((EditText) set.findViewById(R.id.password_view)).setText("newpass2");
		set.findViewById(R.id.submit).performClick();
		waitFor(set::isFinishing);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass2", password(phone));
		// The reset also hands the new password to the log-in screen it opens.
		LoginActivity login = next(set, LoginActivity.class);
		assertEquals("newpass2", ((EditText) login.findViewById(R.id.password_view)).getText().toString());
	}

	@Test
	public void aRegisteredPhoneCannotRegisterAndAnUnknownOneCannotReset() {
		String phone = LoginActivityTest.phone();
		LoginActivityTest.user(phone, "secret1");
		// Type 0 with a registered phone: the dialog offers log-in instead, and confirming opens
		// QuickLoginActivity with the phone as an extra.
		FirstVerifyActivity first = first(0, phone);
		waitFor(() -> dialogText().contains("当前手机号已被注册,您可以直接用手机号进行登录"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Intent quick = shadowOf(first).getNextStartedActivity();
		assertEquals(QuickLoginActivity.class.getName(), quick.getComponent().getClassName());
		assertEquals(phone, quick.getStringExtra("phone"));

		// Type 1 with a fresh, never-created phone is refused with the not-registered message.
		first(1, LoginActivityTest.phone());
		waitFor(() -> dialogText().contains("当前手机号未注册,请重新输入手机号"));
		// The malformed number is asserted with no wait, so its refusal comes on the click itself,
		// unlike the registration checks above.
		first(1, "23900000000");
		assertTrue(dialogText().contains("请输入正确的手机号"));
	}
}
