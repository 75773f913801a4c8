/*
 * Builds a small follow graph on the forum test server with the Forum helpers, then checks
 * MyConcernActivity's follows tab (0) and fans tab (1) and its header counts. Forum.as sets the
 * user whose requests follow. The tabs' lists come from PersonPageActivityTest.list, and confirm
 * answers the follow dialogs.
 */
package com.module.me.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.module.AppTestSupport;
import com.module.group.ui.Forum;
import com.module.login.UserInfo;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My follows and fans from the Me hub: unfollowing, following a fan back, the counts. */
@RunWith(RobolectricTestRunner.class)
public class MyConcernActivityTest extends AppTestSupport {

	@Test
	public void unfollowsSomeoneAndFollowsAFanBack() {
		UserInfo first = Forum.user("林晓");
		UserInfo second = Forum.user("陈默");
		UserInfo fan = Forum.user("王芳");
		UserInfo me = Forum.user("读者");
		// The reader follows two users and has one fan, so the header starts as "关注2\n粉丝1".
		Forum.follow(me, first);
		Forum.follow(me, second);
		Forum.follow(fan, me);
		Forum.as(me);
		MeActivity hub = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The hub's concern count arrives asynchronously; the row is clicked only once it reads 2.
		waitFor(() -> "2".contentEquals(((TextView) hub.findViewById(R.id.concern_num)).getText()));
		hub.findViewById(R.id.concern_container).performClick();
		MyConcernActivity concern = next(hub, MyConcernActivity.class);
		assertTrue(texts(concern).contains("关注2\n粉丝1"));

		ListView follows = PersonPageActivityTest.list(concern, 0);
		waitFor(() -> Forum.rowCount(follows) == 2);
		Forum.row(follows, "林晓").findViewById(R.id.concern).performClick();
		PersonPageActivityTest.confirm("是否取消对该用户的关注?");
		waitFor(() -> Forum.rowCount(follows) == 1);
		// On the server, the reader's follow rows drop from 2 to 1.
		waitFor(() -> Forum.rows("follows", "uid", me.getUid()).size() == 1);
		// the app asks for the counts without waiting for the change: ask again once the server holds it
		settle();
		// The callback is invoked directly to request the counts again, now that the server has
		// the unfollow.
		concern.onConcernChanged();
		waitFor(() -> texts(concern).contains("关注1\n粉丝1"));

		ListView fans = PersonPageActivityTest.list(concern, 1);
		waitFor(() -> Forum.rowCount(fans) == 1);
		CompoundButton back = (CompoundButton) Forum.row(fans, "王芳").findViewById(R.id.concern);
		assertEquals("未关注", back.getText().toString());
		back.performClick();
		PersonPageActivityTest.confirm("是否关注该用户?");
		waitFor(() -> "已关注".contentEquals(back.getText()));
		// focusUid holds the followed user, so exactly one row naming the fan means the reader now
		// follows them back.
		assertEquals(1, Forum.rows("follows", "focusUid", fan.getUid()).size());
		settle();
		concern.onFansChanged();
		// The reader now follows 陈默 and 王芳, so the count returns to 2; the fan count stays 1.
		waitFor(() -> texts(concern).contains("关注2\n粉丝1"));
	}

	@Test
	public void aChangeAfterRotationStillReloadsTheOtherList() {
		UserInfo fan = Forum.user("王芳");
		UserInfo me = Forum.user("读者");
		Forum.follow(fan, me);
		Forum.as(me);
		ActivityController<MyConcernActivity> controller = Robolectric.buildActivity(MyConcernActivity.class).setup();
		// recreate() destroys and rebuilds the activity as a rotation does; the new instance must
		// still reload the fans tab when the concern callback fires.
		MyConcernActivity concern = controller.recreate().get();
		ListView fans = PersonPageActivityTest.list(concern, 1);
		waitFor(() -> Forum.rowCount(fans) == 1);
		// A second fan is added on the server; the reader is made the acting user again before the
		// reload.
		Forum.follow(Forum.user("李雷"), me);
		Forum.as(me);
		concern.onConcernChanged();
		waitFor(() -> Forum.rowCount(fans) == 2);
	}
}
