package com.module.me.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alanyan.ui.pulllistview.PullListView;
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

/** Another user's page from a topic's avatar: their info, topics and activities, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class PersonPageActivityTest extends AppTestSupport {

	@Test
	public void showsAnotherUserAndFollowsAndUnfollowsThem() {
		UserInfo other = Forum.user("林晓");
		Forum.topic(other, "forum-tech", "硬件入门");
		Forum.topic(other, "forum-design", "配色心得");
		boolean[] signed = { false };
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

		concern.performClick();
		confirm("是否关注该用户?");
		waitFor(() -> "已关注".contentEquals(concern.getText()));
		assertEquals(1, Forum.rows("follows", "uid", me.getUid()).size());
		assertEquals(other.getUid(), Forum.rows("follows", "uid", me.getUid()).get(0).getAsJsonObject().get("focusUid").getAsLong());

		concern.performClick();
		confirm("是否取消关注该用户?");
		waitFor(() -> "未关注".contentEquals(concern.getText()));
		assertTrue(Forum.rows("follows", "uid", me.getUid()).isEmpty());
	}

	@Test
	public void aFailedUserInfoRequestSaysSo() {
		UserInfo other = Forum.user("林晓");
		Forum.user("读者");
		control("fail?op=open.portal.example/mobile/v3/passport/infos&message=维护中");
		PersonPageActivity.startActivity(other.getUid(), RuntimeEnvironment.getApplication());
		Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(PersonPageActivity.class, intent).setup();
		waitFor(() -> dialogText().contains("个人信息请求失败"));
	}

	static void confirm(String question) {
		assertTrue(dialogText().contains(question));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
	}

	static ListView list(android.support.v4.app.FragmentActivity page, int tab) {
		return (ListView) page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
				.getView().findViewById(R.id.listview);
	}
}
