/*
 * Robolectric tests of the Me hub (MeActivity) against the test server that AppTestSupport reaches
 * through signIn(), control() and waitFor(). Each test first sets up server state: sign-ins,
 * follows, control flags and station applications. It then builds MeActivity and waits for the
 * asynchronous answers to reach the screen before asserting. send() and me() are the two waiting
 * helpers. The current user lives in the UserCookie singleton, so a request made as someone else
 * has to switch it and switch it back before the hub is built.
 */
package com.module.me.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alanyan.http.BaseHttpResponseListener;
import com.android.volley.VolleyError;
import com.module.AppTestSupport;
import com.module.UserCookie;
import com.module.group.http.GroupHttpClient;
import com.module.home.http.HomeHttpClient;
import com.module.login.UserInfo;
import com.module.opendoor.ui.MemberListActivity;
import com.module.opendoor.ui.VisitorAuthActivity;
import com.module.service.ui.ServiceMyOrderListActivity;
import com.pb.bbs.BbsBody;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** The Me hub shows the user, the forum's master flag and counts, the pending count and the membership, and opens its rows. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest extends AppTestSupport {

	/**
	 * Builds "139" followed by the last eight decimal digits of System.nanoTime(), zero-padded by
	 * %08d, so the result always has 11 digits; for example, nanoTime 12345678901234 gives
	 * 78901234 and "13978901234". It is package-private so MyPersonPageActivityTest can reuse it.
	 */
	static String phone() {
		return String.format("139%08d", System.nanoTime() % 100000000L);
	}

	/** Sends one of the app's requests as the signed-in user and waits for its answer. */
	private static void send(java.util.function.Consumer<BaseHttpResponseListener> request) {
		// A one-element array because the anonymous listener can only capture effectively final
		// locals; the listener flips this flag.
		boolean[] done = { false };
		request.accept(new BaseHttpResponseListener() {
			public void onStart() {
			}

			public void onSuccess(byte[] response) {
			}

			// The wait ends on onFinish, and the answer's bytes and any VolleyError are ignored
			// here; callers check the outcome on the server or on screen.
			public void onFinish() {
				done[0] = true;
			}

			public void onErrorResponse(VolleyError error) {
			}
		});
		// Blocks the test until the listener has set the flag.
		waitFor(() -> done[0]);
	}

	/** The hub, once the three answers (forum user info, pending count, membership) are shown. */
	private static MeActivity me(String name) {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// Each of the three conditions comes from a different answer (the name, the "条待审核" pending
		// suffix and the non-empty renewal view), so asserting earlier could see a half-filled
		// screen.
		waitFor(() -> texts(me).contains(name) && texts(me).contains("条待审核")
				&& !texts(me.findViewById(R.id.yc_member_renew)).isEmpty());
		return me;
	}

	@Test
	public void theHubShowsWhatTheServerHolds() {
		UserInfo fan = signIn(phone(), "粉丝");
		UserInfo other = signIn(phone(), "别人");
		UserInfo user = signIn(phone(), "李四");
		// Sent as the current user, whom the assertions below treat as 李四; this follow of 别人
		// becomes the concern count of 1.
		send(l -> GroupHttpClient.requestForEditMyFocus(other.getUid(), BbsBody.OPERATION.CONFIRM, l));
		// Marks 李四 as master and gives a 30-day membership, which the assertions check as
		// master_image visible and "有效期至" today plus 30.
		control("master?uid=" + user.getUid());
		control("member?uid=" + user.getUid() + "&days=30");
		String begin = LocalDate.now().plusDays(1).toString();
		// Two station applications for base 101, starting tomorrow and ending in five days, become
		// the hub's "2条待审核".
		for (int i = 0; i < 2; i++) {
			send(l -> HomeHttpClient.requestForApplyBaseStation("101", begin, LocalDate.now().plusDays(5).toString(), 1, 2, l));
		}
		// Switches to the fan only to send the follow of 李四, which becomes fans_num 1; without
		// switching back, the hub would load the fan's data.
		UserCookie.getInstance().setUserInfo(fan);
		send(l -> GroupHttpClient.requestForEditMyFocus(user.getUid(), BbsBody.OPERATION.CONFIRM, l));
		UserCookie.getInstance().setUserInfo(user);

		MeActivity me = me("李四");
		String shown = texts(me);
		assertTrue(shown, shown.contains("李四") && shown.contains("2条待审核"));
		assertEquals(View.VISIBLE, me.findViewById(R.id.master_image).getVisibility());
		assertEquals("1", texts(me.findViewById(R.id.concern_num)).trim());
		assertEquals("1", texts(me.findViewById(R.id.fans_num)).trim());
		assertTrue(shown.contains("有效期至" + LocalDate.now().plusDays(30) + ","));
		assertEquals(View.VISIBLE, me.findViewById(R.id.yc_member_image).getVisibility());
	}

	@Test
	public void anExpiredOrNoMembershipIsShown() {
		UserInfo user = signIn(phone(), "周八");
		MeActivity me = me("周八");
		assertTrue(texts(me).contains("申请优创会员,了解会员权益"));
		assertEquals(View.GONE, me.findViewById(R.id.master_image).getVisibility());

		// days=-1 puts the expiry in the past; a fresh hub is built because the first one loaded
		// its membership before the change.
		control("member?uid=" + user.getUid() + "&days=-1");
		me = me("周八");
		assertTrue(texts(me).contains("优创会员过期,") && texts(me).contains("立即续费"));
		assertEquals(View.VISIBLE, me.findViewById(R.id.expire_yc_member_image).getVisibility());
	}

	@Test
	public void eachRowOpensItsScreen() {
		signIn(phone(), "王五");
		// The hub is built without waiting for its answers; each click is checked only by the
		// intent it starts.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// rows and screens are parallel arrays: index i of one pairs with index i of the other, so
		// both must change together.
		int[] rows = { R.id.person_page, R.id.user_info_container, R.id.concern_container, R.id.office_container,
				R.id.room_container, R.id.service_container, R.id.action_container, R.id.setting_container,
				R.id.door_member_container, R.id.visitor_auth_container };
		Class<?>[] screens = { MyPersonPageActivity.class, EditPersonInfoActivity.class, MyConcernActivity.class,
				OfficeOrderListActivity.class, MeetingRoomOrderListActivity.class, ServiceMyOrderListActivity.class,
				ActionOrderListActivity.class, SettingActivity.class, MemberListActivity.class, VisitorAuthActivity.class };
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is compared with
			// its own start.
			assertEquals(screens[i].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
