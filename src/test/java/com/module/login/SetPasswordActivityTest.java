/*
 * Tests SetPasswordActivity opened directly in NEW_ACCOUNT mode for a verified phone; open builds
 * the screen and submit types a password and clicks. The length rules are checked on the client,
 * so after the refused submits the users table must not hold the phone yet. A 16-character
 * password is accepted and creates the row.
 */
package com.module.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.module.AppTestSupport;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The password step of registering and resetting the password: its length rules, and the server's answer for a phone already taken. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest extends AppTestSupport {

	private SetPasswordActivity set;

	private void submit(String password) {
		((EditText) set.findViewById(R.id.password_view)).setText(password);
		set.findViewById(R.id.submit).performClick();
	}

	private void open(String phone) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class)
				.putExtra("verified_phone", phone).putExtra("type", SetPasswordActivity.NEW_ACCOUNT);
		set = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
	}

	@Test
	public void aPasswordNeedsSixToSixteenCharacters() {
		String phone = LoginActivityTest.phone();
		open(phone);
		submit("");
		assertTrue(dialogText().contains("请设置密码"));
		// Bounds traced: empty asks for a password, 5 characters is too short, 17 too long, and 16
		// passes, matching the 6 and 16 the messages name.
		submit("12345");
		assertTrue(dialogText().contains("请设置6位以上的密码"));
		submit("12345678901234567");
		assertTrue(dialogText().contains("请设置16位以下的密码"));
		// None of the refused submits reached the server.
		assertFalse(control("state?table=users").contains(phone));
		submit("1234567890123456");
		waitFor(set::isFinishing);
		assertTrue(control("state?table=users").contains(phone));
	}

	@Test
	public void aPhoneRegisteredMeanwhileShowsTheServersMessage() {
		String phone = LoginActivityTest.phone();
		open(phone);
		// The user is created after the screen opened, so only the server's register answer
		// reports the clash; that message is shown and the screen stays open.
		LoginActivityTest.user(phone, "secret1");
		submit("secret2");
		waitFor(() -> dialogText().contains("该手机号已注册"));
		assertFalse(set.isFinishing());
	}
}
