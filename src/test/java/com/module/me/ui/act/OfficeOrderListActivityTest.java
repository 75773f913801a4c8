/*
 * Submits one work-station application through the Bookings helpers, then follows it through the
 * order list, its detail and the Me hub's pending count. The test then records a refusal on the
 * server with control() and checks the detail and the hub again. Finally, it checks where the
 * list's back button goes.
 */
package com.module.me.ui.act;

import static com.module.home.ui.act.Bookings.dates;
import static com.module.home.ui.act.Bookings.member;
import static com.module.home.ui.act.Bookings.stationForm;
import static com.module.home.ui.act.Bookings.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.module.AppTestSupport;
import com.module.base.ui.act.MainActivity;
import com.module.home.ui.act.OfficeOrderSucessActivity;
import com.module.home.ui.act.WorkPlaceReserveActivity;
import com.module.login.UserInfo;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** My work-station applications, from the success screen and the Me hub, with their status and review. */
@RunWith(RobolectricTestRunner.class)
public class OfficeOrderListActivityTest extends AppTestSupport {

	@Test
	public void anApplicationShowsPendingThenItsReview() {
		UserInfo user = member("张三", 30);
		LocalDate begin = LocalDate.now().plusDays(1);
		WorkPlaceReserveActivity form = stationForm("姑苏创客邦");
		// The application runs from tomorrow for three days, shown as begin + "至" + begin+3.
		dates(form, begin, begin.plusDays(3));
		form.findViewById(R.id.apply_container).performClick();
		waitFor(() -> "提交成功".equals(lastToast()));
		OfficeOrderSucessActivity done = next(form, OfficeOrderSucessActivity.class);
		done.findViewById(R.id.order_list).performClick();
		OfficeOrderListActivity list = next(done, OfficeOrderListActivity.class);
		waitFor(() -> texts(list).contains("共1条订单"));
		String row = texts(list);
		// Each fragment is checked separately, with itself as the message, so a failure names the
		// missing text.
		for (String shown : new String[] { "姑苏创客邦", "今天", begin + "至" + begin.plusDays(3), "固定工位,  1人", "客服: 0512-6000-0101", "审核中" }) {
			assertTrue(shown, row.contains(shown));
		}
		// A hub built after submitting counts this application as pending.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		waitFor(() -> texts(me).contains("1条待审核"));

		tap(list.findViewById(R.id.listview), "姑苏创客邦");
		OfficeOrderDetailActivity pending = next(list, OfficeOrderDetailActivity.class);
		waitFor(() -> texts(pending).contains("可联系客服0512-6000-0101"));
		assertTrue(texts(pending).contains("审核中"));

		// The application id is read from the server's stations table, from the first row for this
		// user.
		String applyId = com.module.home.ui.act.Bookings.rows("stations", "uid", user.getUid()).get(0).get("applyId").getAsString();
		// status -1 records a refusal, which the detail shows as "不通过" with the reviewer and the
		// opinion.
		control("review?applyId=" + applyId + "&status=-1&reviewer=周敏&opinion=材料不全");
		// A new detail is built from the same intent because the open one loaded its status before
		// the review.
		OfficeOrderDetailActivity refused = Robolectric.buildActivity(OfficeOrderDetailActivity.class, pending.getIntent()).setup().get();
		waitFor(() -> texts(refused).contains("审核人,  周敏,  材料不全"));
		assertTrue(texts(refused).contains("不通过"));
		MeActivity after = Robolectric.buildActivity(MeActivity.class).setup().get();
		// A refused application no longer counts as pending, so the count falls to 0.
		waitFor(() -> texts(after).contains("0条待审核"));

		list.findViewById(R.id.back).performClick();
		Intent main = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Back from the list restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK set.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
