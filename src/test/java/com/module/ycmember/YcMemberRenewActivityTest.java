package com.module.ycmember;

import static com.module.home.ui.act.Bookings.member;
import static com.module.home.ui.act.Bookings.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.module.AppTestSupport;
import com.module.me.ui.act.MeActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** Renewing the membership from the Me hub; a paid renewal adds a year, from the end date or, once expired, from now. */
@RunWith(RobolectricTestRunner.class)
public class YcMemberRenewActivityTest extends AppTestSupport {

	/** The hub once it shows the text; its "立即续费" opens the renewal screen. */
	private static YcMemberRenewActivity renewFromHub(String shown) {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		waitFor(() -> texts(me).contains(shown));
		me.findViewById(R.id.yc_member_renew).performClick();
		return next(me, YcMemberRenewActivity.class);
	}

	private static String pay(YcMemberRenewActivity renew) {
		renew.findViewById(R.id.pay_container).performClick();
		waitFor(() -> renew.isFinishing());
		Intent cashier = shadowOf(renew).getNextStartedActivity();
		assertEquals("优创会员年费 5 1000.0", cashier.getStringExtra("payInfo") + " " + cashier.getIntExtra("jump_type", 0)
				+ " " + cashier.getFloatExtra("pay_money", 0));
		return cashier.getStringExtra("pay_no");
	}

	private static void hubShows(String text) {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		waitFor(() -> texts(me).contains(text));
	}

	@Test
	public void anExpiredMemberRenewsForAYearFromNow() {
		member("张三", -1);
		YcMemberRenewActivity renew = renewFromHub("优创会员过期,");
		assertTrue(texts(renew).contains("张三, "));
		assertTrue(texts(renew).contains("到期时间: " + LocalDate.now().minusDays(1)));
		assertEquals(View.VISIBLE, renew.findViewById(R.id.member_status).getVisibility());
		String payNo = pay(renew);
		hubShows("优创会员过期,");
		control("paid?payNo=" + payNo);
		hubShows("有效期至" + LocalDate.now().plusYears(1) + ",");
	}

	@Test
	public void aRenewalBeforeTheEndAddsAYearToItOnce() {
		member("李四", 30);
		LocalDate end = LocalDate.now().plusDays(30);
		YcMemberRenewActivity renew = renewFromHub("有效期至" + end + ",");
		assertEquals(View.GONE, renew.findViewById(R.id.member_status).getVisibility());
		renew.findViewById(R.id.need).performClick();
		((EditText) renew.findViewById(R.id.invoice_name)).setText("木叶设计");
		((EditText) renew.findViewById(R.id.invoice_address)).setText("苏州市吴中区东吴北路88号");
		String payNo = pay(renew);
		JsonObject sent = rows("memberPays", "payNo", payNo).get(0);
		assertEquals("1 木叶设计", sent.get("isBilling").getAsString() + " " + sent.get("invoiceTitle").getAsString());
		control("paid?payNo=" + payNo);
		hubShows("有效期至" + end.plusYears(1) + ",");
		// 同一笔只计一次
		hubShows("有效期至" + end.plusYears(1) + ",");
	}
}
