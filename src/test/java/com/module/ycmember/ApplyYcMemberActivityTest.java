/*
 * Walks a user through membership: from the Me hub's entry to the description page, then the
 * application form with industry, city and position, then the payment page with its invoice
 * checks, and back to the hub once the server records the payment as paid. A second test checks
 * the order in which the form validates its fields. The industry and city pickers are separate
 * activities whose results are carried back with Bookings.back. Rows the server saved are read
 * with Bookings.rows to check the application and payment.
 */
package com.module.ycmember;

import static com.module.home.ui.act.Bookings.back;
import static com.module.home.ui.act.Bookings.rows;
import static com.module.home.ui.act.Bookings.says;
import static com.module.home.ui.act.Bookings.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.module.AppTestSupport;
import com.module.base.ui.act.ChanceIndustryActivity;
import com.module.home.ui.act.Bookings;
import com.module.login.UserInfo;
import com.module.me.ui.act.MeActivity;
import com.module.payment.CashierActivity;
import com.module.pickarea.PickAreaActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** Applying for membership (industry, city, position) and paying it; the description the Me hub leads to. */
@RunWith(RobolectricTestRunner.class)
public class ApplyYcMemberActivityTest extends AppTestSupport {

	/** The form once its industry list has loaded. */
	private static ApplyYcMemberActivity ready(ApplyYcMemberActivity form) {
		// Taps on the industry field would do nothing before this, so callers wait here first.
		waitFor(() -> form.findViewById(R.id.industry).hasOnClickListeners());
		return form;
	}

	private static void pickIndustry(ApplyYcMemberActivity form, String name) {
		form.findViewById(R.id.industry).performClick();
		ChanceIndustryActivity industries = next(form, ChanceIndustryActivity.class);
		// The picked industry reaches the form only once back delivers the picker's result.
		tap(industries.getWindow().getDecorView(), name);
		back(form, industries);
	}

	private static void pickCity(ApplyYcMemberActivity form, String province, String city) {
		form.findViewById(R.id.city).performClick();
		PickAreaActivity areas = next(form, PickAreaActivity.class);
		// Cities load only after a province is tapped, so each list is waited on before tapping.
		waitFor(() -> texts(areas).contains(province));
		tap(areas.getWindow().getDecorView(), province);
		waitFor(() -> texts(areas).contains(city));
		tap(areas.getWindow().getDecorView(), city);
		back(form, areas);
	}

	private static void position(ApplyYcMemberActivity form, String text) {
		((EditText) form.findViewById(R.id.position)).setText(text);
		// apply_container submits the form, so the position must be set before the tap.
		form.findViewById(R.id.apply_container).performClick();
	}

	@Test
	public void aNonMemberAppliesFromTheHubAndBecomesAMemberOncePaid() {
		UserInfo user = Bookings.user("张三");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// This hint is shown to a user who is not yet a member.
		waitFor(() -> texts(me).contains("申请优创会员,了解会员权益"));
		me.findViewById(R.id.yc_member_renew).performClick();
		YcMemberDescActivity desc = next(me, YcMemberDescActivity.class);
		assertEquals("http://m.app.example/#/unihub?appKey=ckbonline&eq=app",
				shadowOf((WebView) desc.findViewById(R.id.webview)).getLastLoadedUrl());
		desc.findViewById(R.id.apply_container).performClick();
		ApplyYcMemberActivity form = ready(next(desc, ApplyYcMemberActivity.class));
		assertTrue(texts(form).contains("张三"));
		pickIndustry(form, "智能硬件");
		pickCity(form, "江苏省", "苏州市");
		// The city view's texts are trimmed so only the province and city names are compared.
		assertEquals("江苏省苏州市", texts(form.findViewById(R.id.city)).trim());
		position(form, "CTO");
		waitFor(() -> form.isFinishing());
		YcMemberPayActivity pay = next(form, YcMemberPayActivity.class);
		assertTrue(texts(pay).contains("1000元/年"));
		// The saved application holds industry 2, province 320000, city 320500 and the position.
		JsonObject apply = rows("memberApplies", "uid", user.getUid()).get(0);
		assertEquals("2 320000 320500 CTO", apply.get("industryId").getAsString() + " " + apply.get("province").getAsString()
				+ " " + apply.get("city").getAsString() + " " + apply.get("position").getAsString());

		// Asking for an invoice makes the title, then the address, required before paying.
		pay.findViewById(R.id.need).performClick();
		pay.findViewById(R.id.pay_container).performClick();
		says("请填写发票抬头");
		((EditText) pay.findViewById(R.id.invoice_name)).setText("星河软件工作室");
		pay.findViewById(R.id.pay_container).performClick();
		says("请填写发票寄送地址");
		((EditText) pay.findViewById(R.id.invoice_address)).setText("苏州市姑苏区干将西路100号");
		pay.findViewById(R.id.pay_container).performClick();
		waitFor(() -> pay.isFinishing());
		Intent cashier = shadowOf(pay).getNextStartedActivity();
		// The membership payment goes to the cashier as 1000.0 with jump_type 4.
		assertEquals(CashierActivity.class.getName() + " 1000.0 4", cashier.getComponent().getClassName() + " "
				+ cashier.getFloatExtra("pay_money", 0) + " " + cashier.getIntExtra("jump_type", 0));
		assertEquals("星河软件工作室", rows("memberPays", "payNo", cashier.getStringExtra("pay_no")).get(0).get("invoiceTitle").getAsString());

		// After the payment is marked paid, a new hub shows the expiry a year from today, written
		// in LocalDate's ISO form.
		control("paid?payNo=" + cashier.getStringExtra("pay_no"));
		MeActivity member = Robolectric.buildActivity(MeActivity.class).setup().get();
		waitFor(() -> texts(member).contains("有效期至" + LocalDate.now().plusYears(1) + ","));
		assertEquals(View.VISIBLE, member.findViewById(R.id.yc_member_image).getVisibility());
	}

	@Test
	public void theFormChecksPositionIndustryAndCity() {
		Bookings.user("李四");
		// Built directly, without the hub or description page.
		ApplyYcMemberActivity form = ready(Robolectric.buildActivity(ApplyYcMemberActivity.class).setup().get());
		// Checks run in order: empty position, a position over 20 characters (21 here), industry,
		// then city; the 20-character text passes.
		position(form, "");
		says("请填写职务信息");
		position(form, "一二三四五六七八九十一二三四五六七八九十一");
		says("职务信息限20个字内");
		position(form, "一二三四五六七八九十一二三四五六七八九十");
		says("请选择行业");
		pickIndustry(form, "金融服务");
		position(form, "CTO");
		says("请选择城市");
		// With no city picked, the form stays open.
		assertTrue(!form.isFinishing());
	}
}
