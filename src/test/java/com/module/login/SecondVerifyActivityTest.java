/*
 * Tests the SMS step on its own by opening SecondVerifyActivity straight from an intent with the
 * verified phone and the type, 0 to register and 1 to reset. enter types a code and clicks next.
 * The tests check the refusal of empty and wrong codes, the answers for a taken or unknown phone
 * once a correct code is given, and that a malformed phone closes the screen at once.
 */
package com.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.module.AppTestSupport;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SMS step of registering and resetting the password: the code sent on opening, and the answers of the code check. */
@RunWith(RobolectricTestRunner.class)
public class SecondVerifyActivityTest extends AppTestSupport {

	/**
	 * Opening the screen sends the code, so the tests call smsCode right after it without clicking
	 * anything.
	 */
	private static SecondVerifyActivity second(String phone, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondVerifyActivity.class)
				.putExtra("verified_phone", phone).putExtra("type", type);
		return Robolectric.buildActivity(SecondVerifyActivity.class, intent).setup().get();
	}

	private static void enter(SecondVerifyActivity second, String code) {
		((EditText) second.findViewById(R.id.verify_code)).setText(code);
		second.findViewById(R.id.next).performClick();
	}

	@Test
	public void anEmptyOrWrongCodeIsRefused() {
		String phone = LoginActivityTest.phone();
		SecondVerifyActivity second = second(phone, 0);
		String code = QuickLoginActivityTest.smsCode(phone);
		enter(second, "");
		assertTrue(dialogText().contains("验证码不能为空"));
		// Picks a code that is wrong whatever six digits were sent.
		enter(second, code.equals("000000") ? "111111" : "000000");
		waitFor(() -> dialogText().contains("验证码错误"));
		assertFalse(second.isFinishing());
	}

	@Test
	public void aRegisteredPhoneIsSentToTheLogInAndAnUnknownOneCannotReset() {
		String phone = LoginActivityTest.phone();
		LoginActivityTest.user(phone, "secret1");
		// With a registered phone and type 0, even a correct code leads to a dialog pointing to
		// log-in, and confirming starts QuickLoginActivity.
		SecondVerifyActivity second = second(phone, 0);
		enter(second, QuickLoginActivityTest.smsCode(phone));
		waitFor(() -> dialogText().contains("当前手机号已被注册,您可以直接用手机号进行登录?"));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(QuickLoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

		String unknown = LoginActivityTest.phone();
		// Type 1 for a phone never created: the code is accepted but the server reports no such
		// account, and the screen stays open.
		second = second(unknown, 1);
		enter(second, QuickLoginActivityTest.smsCode(unknown));
		waitFor(() -> dialogText().contains("帐号不存在"));
		assertFalse(second.isFinishing());
	}

	@Test
	public void aBadPhoneClosesTheScreen() {
		// The phone is checked during setup: a five-digit number finishes the activity before any
		// input and leaves a toast.
		assertTrue(second("12345", 0).isFinishing());
		assertEquals("请输入正确的手机号码", lastToast());
	}
}
