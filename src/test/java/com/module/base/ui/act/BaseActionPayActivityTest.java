/*
 * Follows a paid sign-up from the form to the cashier. send on activity 5002 leads to
 * BaseActionPayActivity, whose pay button closes it and starts CashierActivity with a pay number.
 * The test looks that number up among the server's payments and checks the amount and the unpaid
 * state. A fresh detail then confirms that the user is not yet counted as signed up.
 */
package com.module.base.ui.act;

import static com.module.base.ui.act.BaseApplyActivityTest.phone;
import static com.module.base.ui.act.BaseApplyActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.module.AppTestSupport;
import com.module.payment.CashierActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing up for a paid activity: the sign-up goes to its pay screen, which orders a pay number and opens the cashier. */
@RunWith(RobolectricTestRunner.class)
public class BaseActionPayActivityTest extends AppTestSupport {

	@Test
	public void aPaidSignUpOrdersItsPayNumberAndOpensTheCashier() {
		signIn(phone(), "付款人");
		BaseActionApplyActivity form = BaseActionApplyActivityTest.open(5002, "硬件团队投融资对接会");
		BaseActionApplyActivityTest.send(form);
		BaseActionPayActivity pay = next(form, BaseActionPayActivity.class);
		assertEquals("硬件团队投融资对接会", text(pay, R.id.action_theme));
		// The price is shown as a double's text, so 99 reads "99.0".
		assertEquals("99.0", text(pay, R.id.action_price));
		pay.findViewById(R.id.pay_container).performClick();
		// The pay screen closes once the server has answered the order and the cashier has been
		// started.
		waitFor(pay::isFinishing);
		CashierActivity cashier = next(pay, CashierActivity.class);
		assertEquals("¥ 99.0", text(cashier, R.id.id_total_pay_money));
		assertEquals(CashierActivity.JUMP_TO_ACTION, cashier.getIntent().getIntExtra("jump_type", 0));
		String payNo = cashier.getIntent().getStringExtra("pay_no");
		// Looks the order up by pay number because the payments table holds rows from every test.
		// get() fails the test if no row matches.
		JsonObject payment = JsonParser.parseString(control("state?table=payments")).getAsJsonArray().asList().stream()
				.map(e -> e.getAsJsonObject()).filter(p -> payNo.equals(p.get("payNo").getAsString())).findFirst().get();
		assertEquals(99.0, payment.get("amount").getAsDouble(), 0);
		assertTrue(!payment.get("paid").getAsBoolean());

		// not paid yet: no place taken
		BaseActionDetailActivity detail = BaseActionDetailActivityTest.open(5002);
		// Waits for the count line so the button text is read only after loading.
		waitFor(() -> texts(detail).contains("人已报名"));
		assertEquals("我要报名", text(detail, R.id.apply_tag));
	}
}
