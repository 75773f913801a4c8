/*
 * Seeds a forum group through the Forum helpers, each of which signs the app in as the user it
 * acts for, then signs in a plain reader and opens the group's timeline from the main screen's
 * row. The two tabs are pull lists inside ViewPager fragments: `list` finds a tab's fragment by
 * the tag FragmentPagerAdapter gives it, and `topic` reads a topic through the
 * HeaderViewListAdapter wrapper. A second test checks that, with no user signed in, both the row
 * and the post button lead to the log-in screen.
 */
package com.module.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.alanyan.ui.pulllistview.PullListView;
import com.module.AppTestSupport;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;
import com.module.login.LoginActivity;
import com.module.login.UserInfo;
import com.pb.bbs.BbsBody;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A forum group's topics from its home row: both tabs, the next page, the description banner. */
@RunWith(RobolectricTestRunner.class)
public class GroupTimelineActivityTest extends AppTestSupport {

	@Test
	public void browsesBothTabsPagesAndClosesTheBanner() {
		UserInfo author = Forum.user("林晓");
		// Each Forum.user call signs in a new user, so whoever was created last is the signed-in
		// one. The master is registered through `control`, which makes their comment count as a
		// review later.
		UserInfo master = Forum.user("周大咖");
		control("master?uid=" + master.getUid());
		String reviewed = "";
		// Topics are posted oldest first, from 话题1 to 话题12. `reviewed` keeps only the uuid of 话题3,
		// the one the master comments on.
		for (int i = 1; i <= 12; i++) {
			String uuid = Forum.topic(author, "forum-tech", "话题" + i);
			reviewed = i == 3 ? uuid : reviewed;
		}
		Forum.comment(master, reviewed, "值得一试");
		// The reader is signed in last, so the app browses as neither the author nor the master.
		Forum.user("读者");
		UserCookieSharePreference.saveIsFirst(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> texts(main).contains("技术圈"));
		Forum.click(main.getWindow().getDecorView(), "技术圈");
		GroupTimelineActivity timeline = next(main, GroupTimelineActivity.class);
		assertTrue(texts(timeline).contains("开发、硬件与工具"));

		// newest first, ten a page (the server may hold older topics of other tests)
		PullListView discussing = list(timeline, 0);
		// Newest first at ten a page, rows 0 to 9 run from 话题12 down to 话题3. Older topics from
		// other tests can only come after these.
		waitFor(() -> Forum.rowCount(discussing) == 10);
		assertEquals("话题12", topic(discussing, 0).getTopicTitle());
		assertEquals("话题3", topic(discussing, 9).getTopicTitle());
		assertTrue(Forum.loadMore(discussing));
		// After the second page loads, row 11 is the twelfth newest, 话题1 (12 − 11 = 1).
		waitFor(() -> Forum.rowCount(discussing) > 10);
		assertEquals("话题1", topic(discussing, 11).getTopicTitle());

		// Tab 1 lists topics with master reviews. 话题3 is the only such topic here, so it heads the
		// list with exactly one VIP reply.
		PullListView reviews = list(timeline, 1);
		waitFor(() -> Forum.rowCount(reviews) > 0);
		assertEquals("话题3", topic(reviews, 0).getTopicTitle());
		assertEquals(1, topic(reviews, 0).getTopicVipReplies());

		// Closing the banner must hide its whole container, not just the close button.
		timeline.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, timeline.findViewById(R.id.group_describe_container).getVisibility());

		// turned (the activity recreated), each tab loads its own topics of the group again
		GroupTimelineActivity turned = Robolectric.buildActivity(GroupTimelineActivity.class, timeline.getIntent()).setup().recreate().get();
		// After the recreate, each tab must fetch its own list again. The reviews tab still leads
		// with 话题3 and the discussion tab with 话题12.
		PullListView turnedReviews = list(turned, 1);
		waitFor(() -> Forum.rowCount(turnedReviews) > 0);
		assertEquals("话题3", topic(turnedReviews, 0).getTopicTitle());
		assertEquals("话题12", topic(list(turned, 0), 0).getTopicTitle());
	}

	@Test
	public void loggedOutTheRowAndThePostButtonAskForTheLogIn() {
		// No Forum.user call runs in this test, so no one is signed in.
		UserCookieSharePreference.saveIsFirst(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> texts(main).contains("技术圈"));
		Forum.click(main.getWindow().getDecorView(), "技术圈");
		next(main, LoginActivity.class);

		// The timeline is opened directly with the forumUuid extra, so the post button's own
		// log-in check can be reached.
		GroupTimelineActivity timeline = Robolectric.buildActivity(GroupTimelineActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupTimelineActivity.class).putExtra("forumUuid", "forum-tech")).setup().get();
		timeline.findViewById(R.id.post).performClick();
		next(timeline, LoginActivity.class);
	}

	static PullListView list(GroupTimelineActivity timeline, int tab) {
		// The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" format,
		// so position 0 is the discussion tab and 1 the reviews tab.
		return (PullListView) timeline.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
				.getView().findViewById(R.id.listview);
	}

	static BbsBody.Topic topic(PullListView list, int row) {
		// The wrapped adapter skips the pull list's header, so `row` counts topics only.
		return (BbsBody.Topic) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(row);
	}
}
