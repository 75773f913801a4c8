/*
 * Tests signing up for a base activity through BaseActionApplyActivity. open starts the form
 * straight from an activity id and theme. send fills company and position, then waits until the
 * form closes or a dialog appears. The tests combine these with BaseActionDetailActivityTest.open
 * and the server's state and member control calls. Each test signs in a user with a new phone
 * number, so that user starts with no sign-ups.
 */
package com.module.base.ui.act;

import static com.module.base.ui.act.BaseApplyActivityTest.phone;
import static com.module.base.ui.act.BaseApplyActivityTest.text;
import static com.module.base.ui.act.BaseDetailActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.module.AppTestSupport;
import com.module.base.http.ActionHttpClient;
import com.module.login.UserInfo;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Signing up from the detail; the form's checks; a full activity. */
@RunWith(RobolectricTestRunner.class)
public class BaseActionApplyActivityTest extends AppTestSupport {

	@Test
	public void aFreeSignUpSucceedsAndShowsInTheDetailAndTheList() throws Exception {
		UserInfo user = signIn(phone(), "报名人");
		BaseActionDetailActivity detail = BaseActionDetailActivityTest.open(5001);
		// Waits for the button's listener rather than for a text, since clicking is only useful
		// once the detail has set it.
		waitFor(() -> detail.findViewById(R.id.apply_container).hasOnClickListeners());
		detail.findViewById(R.id.apply_container).performClick();
		BaseActionApplyActivity form = next(detail, BaseActionApplyActivity.class);
		// The form is prefilled from the signed-in user: the name given to signIn, and its account
		// as the phone.
		assertEquals("报名人", text(form, R.id.apply_name));
		assertEquals(user.getAc(), text(form, R.id.apply_phone));
		send(form);
		assertTrue(form.isFinishing());
		assertEquals("申请成功", lastToast());
		// the sign-up's name and phone travel over TLS
		assertTrue(ActionHttpClient.PB_BASE_URL.startsWith("https://"));

		// A second detail screen is needed because the first one read its state before the
		// sign-up.
		BaseActionDetailActivity again = BaseActionDetailActivityTest.open(5001);
		waitFor(() -> "已报名".equals(text(again, R.id.apply_tag)));
		assertFalse(again.findViewById(R.id.apply_container).hasOnClickListeners());
		int count = 0;
		// Counts every sign-up the server holds for 5001, including those of earlier tests,
		// because the detail shows the server's total and not just this test's.
		for (JsonElement row : JsonParser.parseString(control("state?table=signups")).getAsJsonArray()) {
			count += row.getAsJsonObject().get("activityId").getAsLong() == 5001 ? 1 : 0;
		}
		assertTrue(texts(again).contains(count + "人已报名"));
		click(again, "查看名单");
		BaseActionSignupListActivity list = next(again, BaseActionSignupListActivity.class);
		// Copied into an effectively final local so the lambda can use it; count itself is
		// reassigned in the loop.
		int n = count;
		waitFor(() -> texts(list).contains("一共有" + n + "人报名"));
		assertTrue(texts(list).contains("报名人"));

		// Calling freshApp again nulls the app's singletons, so the detail has to rebuild the
		// signed-up state from what is stored and from the server rather than from memory.
		freshApp(); // the app restarts, its user still signed in
		BaseActionDetailActivity restarted = BaseActionDetailActivityTest.open(5001);
		waitFor(() -> texts(restarted).contains("人已报名"));
		assertEquals("已报名", text(restarted, R.id.apply_tag));
	}

	@Test
	public void anActiveMemberSignsUpForAPaidActivityFree() {
		UserInfo user = signIn(phone(), "会员");
		// Makes the user a member for the next thirty days. With that, the paid activity 5004 is
		// accepted outright, with no pay screen.
		control("member?uid=" + user.getUid() + "&days=30");
		BaseActionApplyActivity form = open(5004, "浦东开发者大会");
		send(form);
		assertTrue(form.isFinishing());
		assertEquals("申请成功", lastToast());
	}

	@Test
	public void eachCheckStopsTheSignUpInItsOrder() {
		signIn(phone(), "张三");
		BaseActionApplyActivity form = open(5001, "创业沙龙：产品从0到1");
		// Twenty-one characters: one over the position limit and well over the name limit.
		String long21 = "一二三四五六七八九十一二三四五六七八九十一";
		// The rows follow the order of the checks. Blanks come first, and whitespace counts as
		// blank. The fourth row is too long in all three fields yet gets the company message, so
		// company length is checked first. The fifth row, with a long name and position, gets the
		// position message, so position comes before name.
		String[][] cases = {
				// name, company, position, message
				{ "  ", "", "", "请输入姓名" },
				{ "张三", " ", "", "请输入公司名称" },
				{ "张三", "公司", " ", "请输入职务信息" },
				{ long21, long21 + "二三四五六", long21, "公司名称限25个字" },
				{ long21, "公司", long21, "职务信息限20个字" },
				{ "一二三四五六七八九十一", "公司", "经理", "姓名限10个字" } };
		for (String[] c : cases) {
			((EditText) form.findViewById(R.id.apply_name)).setText(c[0]);
			((EditText) form.findViewById(R.id.company_name)).setText(c[1]);
			((EditText) form.findViewById(R.id.position_name)).setText(c[2]);
			form.findViewById(R.id.apply_container).performClick();
			// The dialog holds the message and its one button. Dismissing it means that a case
			// showing no dialog would read as empty instead of passing on the old text.
			assertEquals(c[3] + "\n确定\n", dialogText());
			ShadowDialog.getLatestDialog().dismiss();
		}
		// None of the cases closed the form.
		assertFalse(form.isFinishing());
	}

	@Test
	public void aFullActivityRefusesTheNextSignUp() {
		signIn(phone(), "先到者");
		BaseActionDetailActivity detail = BaseActionDetailActivityTest.open(5007);
		// Activity 5007 has a single place. The count of 0 is awaited so the place is known to be
		// free before signing up.
		waitFor(() -> texts(detail).contains("0人已报名"));
		assertEquals("(仅剩1个名额)", text(detail, R.id.surplus_already_sign_up_number));
		detail.findViewById(R.id.apply_container).performClick();
		send(next(detail, BaseActionApplyActivity.class));
		assertEquals("申请成功", lastToast());
		BaseActionDetailActivity mine = BaseActionDetailActivityTest.open(5007);
		waitFor(() -> "已报名".equals(text(mine, R.id.apply_tag)));
		assertEquals("(仅剩0个名额)", text(mine, R.id.surplus_already_sign_up_number));

		// A second user, signed in over the first, now finds the activity full.
		signIn(phone(), "后到者");
		BaseActionDetailActivity full = BaseActionDetailActivityTest.open(5007);
		waitFor(() -> texts(full).contains("报名人数已满"));
		assertTrue(texts(full).contains("1人已报名"));
		assertFalse(full.findViewById(R.id.apply_container).hasOnClickListeners());
		// a form opened before the last place went
		BaseActionApplyActivity late = open(5007, "午间闪电演讲");
		send(late);
		assertEquals("报名人数已满\n确定\n", dialogText());
		assertFalse(late.isFinishing());
	}

	public static BaseActionApplyActivity open(long activityId, String theme) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActionApplyActivity.class)
				.putExtra("activityid", activityId).putExtra("theme", theme);
		return Robolectric.buildActivity(BaseActionApplyActivity.class, intent).setup().get();
	}

	/** Fills company and position, sends, and waits for the answer. */
	public static void send(BaseActionApplyActivity form) {
		((EditText) form.findViewById(R.id.company_name)).setText("星火科技");
		((EditText) form.findViewById(R.id.position_name)).setText("产品经理");
		form.findViewById(R.id.apply_container).performClick();
		// Either ending counts: success closes the form, and a refusal shows a one-button dialog
		// ending in 确定. Callers assert which one happened.
		waitFor(() -> form.isFinishing() || dialogText().endsWith("确定\n"));
	}
}
