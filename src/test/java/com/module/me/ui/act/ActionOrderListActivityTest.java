/*
 * Tests the my-activities list reached from MeActivity after a user signs up for two activities
 * through BaseActionApplyActivity. Activity 5001 is signed up directly, while 5002 needs payment
 * and moves on to BaseActionPayActivity. The list shows the paid one as unsuccessful until the
 * server marks its pay number paid; a fresh list then shows it as signed up, and tapping a row
 * opens its detail. Bookings supplies the user, the row lookup by title and the tap.
 */
package com.module.me.ui.act;

import static com.module.home.ui.act.Bookings.row;
import static com.module.home.ui.act.Bookings.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.module.AppTestSupport;
import com.module.base.ui.act.BaseActionApplyActivity;
import com.module.base.ui.act.BaseActionDetailActivity;
import com.module.base.ui.act.BaseActionPayActivity;
import com.module.home.ui.act.Bookings;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My activities, from the Me hub: a paid sign-up counts once its pay number is paid. */
@RunWith(RobolectricTestRunner.class)
public class ActionOrderListActivityTest extends AppTestSupport {

	/**
	 * Fills the company and position fields and submits; the activity id and theme come in as
	 * extras.
	 */
	private static BaseActionApplyActivity signUp(long activityId, String theme) {
		BaseActionApplyActivity form = Robolectric.buildActivity(BaseActionApplyActivity.class,
				new Intent().putExtra("activityid", activityId).putExtra("theme", theme)).setup().get();
		((EditText) form.findViewById(R.id.company_name)).setText("星河软件工作室");
		((EditText) form.findViewById(R.id.position_name)).setText("产品经理");
		form.findViewById(R.id.apply_container).performClick();
		return form;
	}

	private static ActionOrderListActivity myActivities() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.action_container).performClick();
		ActionOrderListActivity list = next(me, ActionOrderListActivity.class);
		// The header count of 2 confirms both sign-ups have loaded before any row is read.
		waitFor(() -> texts(list).contains("共2个活动"));
		return list;
	}

	@Test
	public void mySignUpsShowWithTheirStatus() {
		Bookings.user("张三");
		signUp(5001, "创业沙龙：产品从0到1");
		// The free activity answers with a success toast, while the paid one finishes its form and
		// opens payment.
		waitFor(() -> "申请成功".equals(lastToast()));
		BaseActionApplyActivity paidForm = signUp(5002, "硬件团队投融资对接会");
		waitFor(() -> paidForm.isFinishing());
		BaseActionPayActivity pay = next(paidForm, BaseActionPayActivity.class);

		ActionOrderListActivity list = myActivities();
		// Before paying, the paid sign-up is listed as not yet successful, together with its city.
		String unpaid = texts(row(list.findViewById(R.id.listview), "硬件团队投融资对接会"));
		assertTrue(unpaid, unpaid.contains("未成功") && unpaid.contains("苏州市"));
		assertTrue(texts(row(list.findViewById(R.id.listview), "创业沙龙")).contains("已报名"));

		// Tapping pay starts an activity whose pay_no extra is then marked paid on the server
		// through control, without going through a payment.
		pay.findViewById(R.id.pay_container).performClick();
		// peek leaves the intent in place so that getNextStartedActivity can consume it on the
		// next line.
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		control("paid?payNo=" + shadowOf(pay).getNextStartedActivity().getStringExtra("pay_no"));
		// A new list is built rather than refreshing the old one, and it now shows the paid
		// sign-up as signed up.
		ActionOrderListActivity paid = myActivities();
		assertTrue(texts(row(paid.findViewById(R.id.listview), "硬件团队投融资对接会")).contains("已报名"));

		tap(paid.findViewById(R.id.listview), "创业沙龙");
		// The detail screen receives the tapped row's activity id.
		assertEquals(5001, next(paid, BaseActionDetailActivity.class).getIntent().getLongExtra("activityid", 0));
	}
}
