/*
 * Tests the activity detail screen that open builds from an activity id. It covers what the screen
 * shows, where the sign-up button leads a logged-out user, and which activities refuse sign-up. It
 * also covers how the member header changes as the server makes the user a non-member, an expired
 * member or an active one. Other test classes in this package use open to reach the detail.
 */
package com.module.base.ui.act;

import static com.module.base.ui.act.BaseApplyActivityTest.phone;
import static com.module.base.ui.act.BaseApplyActivityTest.text;
import static com.module.base.ui.act.BaseDetailActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.module.AppTestSupport;
import com.module.login.LoginActivity;
import com.module.login.UserInfo;
import com.module.ycmember.YcMemberDescActivity;
import com.module.ycmember.YcMemberRenewActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/** An activity's detail, the sign-up button's states in their priority, the member header. */
@RunWith(RobolectricTestRunner.class)
public class BaseActionDetailActivityTest extends AppTestSupport {

	@Test
	public void anActivityShowsItsDetailAndSendsALoggedOutUserToLogIn() {
		BaseActionDetailActivity detail = open(5001);
		// Activity 5001 has no cap, so 不限人数 appears once the data has loaded.
		waitFor(() -> texts(detail).contains("不限人数"));
		String shown = texts(detail);
		for (String text : new String[] { "创业沙龙：产品从0到1", "沙龙", LocalDate.now().plusDays(7) + " 14:00", "苏州市姑苏区干将西路100号",
				"三位创始人分享第一个版本的取舍。", "我要报名" }) {
			assertTrue(text + " in\n" + shown, shown.contains(text));
		}
		// The activity starts a week from now, so depending on the hour the countdown reads six or
		// seven days plus hours.
		assertTrue(text(detail, R.id.surplus_time), text(detail, R.id.surplus_time).matches("\\(剩余[67]天\\d+小时截止\\)"));
		// With no cap there is no places-left count to show.
		assertEquals(View.GONE, detail.findViewById(R.id.surplus_already_sign_up_number).getVisibility());

		detail.findViewById(R.id.apply_container).performClick();
		// getNextStartedActivity also takes this log-in intent off the queue, so the next call to
		// next sees the list screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		click(detail, "查看名单");
		assertEquals(5001, next(detail, BaseActionSignupListActivity.class).getIntent().getLongExtra("activityid", 0));
	}

	@Test
	public void anEndedOrClosedActivityCannotBeSignedUpFor() {
		signIn(phone(), "看客");
		BaseActionDetailActivity ended = open(5003);
		waitFor(() -> texts(ended).contains("活动结束"));
		// An ended activity still shows its places left, but its button takes no clicks.
		assertEquals("(仅剩200个名额)", text(ended, R.id.surplus_already_sign_up_number));
		assertFalse(ended.findViewById(R.id.apply_container).hasOnClickListeners());

		BaseActionDetailActivity closed = open(5006);
		waitFor(() -> texts(closed).contains("报名结束"));
		// When sign-up is closed, the countdown is hidden too.
		assertEquals(View.GONE, closed.findViewById(R.id.surplus_time).getVisibility());
		assertFalse(closed.findViewById(R.id.apply_container).hasOnClickListeners());
	}

	@Test
	public void theMemberHeaderOffersJoiningRenewingOrTheMemberPrice() {
		UserInfo user = signIn(phone(), "会员");
		BaseActionDetailActivity none = open(5002);
		waitFor(() -> "马上入会".equals(text(none, R.id.member_tag_2)));
		// Not a member: the first tag says members go free and the second offers to join.
		assertEquals("优创会员免费, ", text(none, R.id.member_tag_1));
		none.findViewById(R.id.member_tag_2).performClick();
		assertEquals(YcMemberDescActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());

		// A negative day count makes the membership already over, which is the expired case.
		control("member?uid=" + user.getUid() + "&days=-1");
		BaseActionDetailActivity expired = open(5002);
		waitFor(() -> "立即续费".equals(text(expired, R.id.member_tag_2)));
		assertEquals("优创会员已过期, ", text(expired, R.id.member_tag_1));
		assertEquals(View.VISIBLE, expired.findViewById(R.id.expire_yc_member_image).getVisibility());
		expired.findViewById(R.id.member_tag_2).performClick();
		assertEquals(YcMemberRenewActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());

		// With a running membership the join header gives way to the member price tag, and the
		// normal price is struck through.
		control("member?uid=" + user.getUid() + "&days=30");
		BaseActionDetailActivity member = open(5002);
		waitFor(() -> member.findViewById(R.id.action_price_tag).isShown());
		assertFalse(member.findViewById(R.id.member_tag_1).isShown());
		assertEquals(View.VISIBLE, member.findViewById(R.id.yc_member_image).getVisibility());
		TextView price = (TextView) member.findViewById(R.id.action_price);
		// Masks the paint flags, since strike-through is set alongside others.
		assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}

	static BaseActionDetailActivity open(long activityId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActionDetailActivity.class).putExtra("activityid", activityId);
		return Robolectric.buildActivity(BaseActionDetailActivity.class, intent).setup().get();
	}
}
