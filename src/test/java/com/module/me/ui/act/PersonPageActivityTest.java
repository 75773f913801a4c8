/*
 * Tests PersonPageActivity, reached from a forum topic's avatar or started directly with a user
 * id. The Forum helpers create users, topics and follows; control() sets server flags and one-off
 * failures. confirm() and list() are package-level helpers that MyConcernActivityTest also uses.
 * The third test replaces BaseHttpClient's static queue by reflection so that non-passport
 * requests answer late, and restores it in a finally block.
 */
package com.module.me.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.ui.pulllistview.PullListView;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.module.AppTestSupport;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.group.ui.Forum;
import com.module.group.ui.GroupTimelineActivity;
import com.module.login.UserInfo;
import com.pb.base.BaseCMDStub;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.locks.LockSupport;

/** Another user's page from a topic's avatar: their info, topics and activities, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class PersonPageActivityTest extends AppTestSupport {

	@Test
	public void showsAnotherUserAndFollowsAndUnfollowsThem() {
		UserInfo other = Forum.user("林晓");
		// Two topics in different forums; the page's topic tab is expected to list both, though
		// the timeline opened below shows only forum-tech.
		Forum.topic(other, "forum-tech", "硬件入门");
		Forum.topic(other, "forum-design", "配色心得");
		boolean[] signed = { false };
		// The sign-up is sent before 读者 is created, and the assertions below expect it on 林晓's
		// activities tab as its one row; the listener only flips the flag on success.
		ActionHttpClient.requestForActivitySignUp("5001", "林晓", "星河软件", "工程师",
				new SuperActionHttpResponseListener<BaseCMDStub.CMDActivitySignUpResponse>(BaseCMDStub.CMDActivitySignUpResponse.class) {
					@Override
					protected void onReturnSuccess(BaseCMDStub.CMDActivitySignUpResponse resp) {
						signed[0] = true;
					}
				});
		waitFor(() -> signed[0]);
		UserInfo me = Forum.user("读者");
		GroupTimelineActivity timeline = Robolectric.buildActivity(GroupTimelineActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GroupTimelineActivity.class).putExtra("forumUuid", "forum-tech")).setup().get();
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; position 0
		// holds the topic list.
		PullListView topics = (PullListView) timeline.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")
				.getView().findViewById(R.id.listview);
		waitFor(() -> Forum.find(topics, "硬件入门") != null);
		Forum.row(topics, "硬件入门").findViewById(R.id.avatar).performClick();
		PersonPageActivity page = next(timeline, PersonPageActivity.class);

		CheckBox concern = (CheckBox) page.findViewById(R.id.concern);
		waitFor(() -> texts(page).contains("林晓") && "未关注".contentEquals(concern.getText()));
		waitFor(() -> Forum.rowCount(list(page, 0)) == 2 && Forum.rowCount(list(page, 1)) == 1);
		assertTrue(texts(list(page, 1)).contains("创业沙龙：产品从0到1"));
		// the layout reads 未关注 before the follow state answers, and only that answer arms the box
		settle();

		ListView actions = list(page, 1);
		// A synthetic drag down the activities list: down at y=100, move to 400, up at 400, a 300
		// px pull that should start "正在刷新...".
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			actions.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		assertTrue(texts(actions).contains("正在刷新..."));
		waitFor(() -> !texts(actions).contains("正在刷新..."));

		// a cancelled confirm or a failed request leaves the box as the server has it
		concern.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertFalse(concern.isChecked());
		concern.performClick();
		// Back dismisses the dialog without an answer; the box is awaited rather than asserted at
		// once.
		ShadowDialog.getLatestDialog().onBackPressed();
		waitFor(() -> !concern.isChecked());
		// The next follow request fails with the message 维护中, which the page shows as a toast.
		control("fail?op=cmd_edit_user_focus&message=维护中");
		concern.performClick();
		confirm("是否关注该用户?");
		waitFor(() -> "维护中".equals(lastToast()));
		assertFalse(concern.isChecked());
		assertEquals("未关注", concern.getText().toString());

		concern.performClick();
		confirm("是否关注该用户?");
		waitFor(() -> "已关注".contentEquals(concern.getText()));
		assertEquals(1, Forum.rows("follows", "uid", me.getUid()).size());
		// The single follow row's focusUid must be the other user's uid.
		assertEquals(other.getUid(), Forum.rows("follows", "uid", me.getUid()).get(0).getAsJsonObject().get("focusUid").getAsLong());

		concern.performClick();
		// Unfollowing asks a different question from following.
		confirm("是否取消关注该用户?");
		waitFor(() -> "未关注".contentEquals(concern.getText()));
		assertTrue(Forum.rows("follows", "uid", me.getUid()).isEmpty());
	}

	@Test
	public void aFailedUserInfoRequestSaysSo() {
		UserInfo other = Forum.user("林晓");
		Forum.user("读者");
		// Makes the user-info request fail, which the page reports in a dialog.
		control("fail?op=open.portal.example/mobile/v3/passport/infos&message=维护中");
		// startActivity only launches through the given context, so the intent is taken from the
		// application's shadow and built by hand.
		PersonPageActivity.startActivity(other.getUid(), RuntimeEnvironment.getApplication());
		Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(PersonPageActivity.class, intent).setup();
		waitFor(() -> dialogText().contains("个人信息请求失败"));
	}

	@Test
	public void theMasterBadgeShowsWhenTheProfileAnswersFirst() throws Exception {
		UserInfo other = Forum.user("林晓");
		control("master?uid=" + other.getUid());
		Forum.user("读者");
		// forum calls answer a second late, so the user type comes after the profile
		Constructor<?> make = Class.forName("com.alanyan.http.BaseHttpClient$UrlConnectionNetwork").getDeclaredConstructor();
		make.setAccessible(true);
		Network network = (Network) make.newInstance();
		RequestQueue queue = new RequestQueue(new NoCache(), request -> {
			if (!request.getUrl().contains("passport")) {
				LockSupport.parkNanos(1_000_000_000L);
			}
			return network.performRequest(request);
		});
		// Replaces the static sQueue; the finally block stops the queue and clears the field so
		// the slow queue does not outlive this test.
		Field field = BaseHttpClient.class.getDeclaredField("sQueue");
		field.setAccessible(true);
		field.set(null, queue);
		// A RequestQueue dispatches nothing until it is started.
		queue.start();
		try {
			PersonPageActivity page = Robolectric.buildActivity(PersonPageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					PersonPageActivity.class).putExtra("focusUId", other.getUid())).setup().get();
			waitFor(() -> texts(page).contains("林晓"));
			// The master flag set above must still show, even though its answer arrives after the
			// profile's.
			waitFor(() -> page.findViewById(R.id.is_master).getVisibility() == View.VISIBLE);
		} finally {
			queue.stop();
			field.set(null, null);
		}
	}

	/**
	 * Asserts the latest dialog asks this question, then presses its confirm button.
	 */
	static void confirm(String question) {
		assertTrue(dialogText().contains(question));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
	}

	/**
	 * Finds the ViewPager page by its FragmentPagerAdapter tag for position tab and returns that
	 * page's list.
	 */
	static ListView list(android.support.v4.app.FragmentActivity page, int tab) {
		return (ListView) page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
				.getView().findViewById(R.id.listview);
	}
}
