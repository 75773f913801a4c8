/*
 * Covers the topic detail screen. Before each test, an author posts one fresh topic in the startup
 * forum; each test then adds comments, likes or a forced failure and opens
 * GroupTopicDetailActivity. It is opened either through the group timeline or directly with the
 * TOPIC_UUID extra, and `open` waits until the topic body is shown. Assertions read the rendered
 * texts, the comment list's wrapped adapter and the server tables through Forum.rows. The last
 * test calls SuperGroupHttpResponseListener.onSuccess directly with a frame whose body is cut
 * short.
 */
package com.module.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.module.AppTestSupport;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.login.UserInfo;
import com.module.me.ui.act.PersonPageActivity;
import com.pb.bbs.BbsBody;
import com.pb.bbs.BbsBody.CMDFetchTopicPostResponse;
import com.pb.bbs.BbsFrame;
import com.solvinia.chuangkebang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A topic's detail with its comments and likers, commenting, liking and unliking. */
@RunWith(RobolectricTestRunner.class)
public class GroupTopicDetailActivityTest extends AppTestSupport {

	/**
	 * Both fields are set again before every test, so each test starts on a topic with no comments
	 * or likes.
	 */
	private UserInfo author;
	private String topic;

	@Before
	public void aTopic() {
		author = Forum.user("林晓");
		topic = Forum.topic(author, "forum-startup", "第一次路演");
	}

	@Test
	public void showsTheTopicItsCommentsAndLikersAndPagesTheComments() {
		// The master's single comment is counted apart from the ordinary ones: "大咖点评(1)" and one
		// row in the master list.
		UserInfo master = Forum.user("周大咖");
		control("master?uid=" + master.getUid());
		Forum.comment(master, topic, "值得一试");
		UserInfo fan = Forum.user("陈默");
		// Twelve ordinary comments: the first page shows ten rows and loading more adds the other
		// two.
		for (int i = 1; i <= 12; i++) {
			Forum.comment(fan, topic, "评论" + i);
		}
		// The author likes first and then the fan, which gives the liker line "林晓, 陈默共有2人喜欢".
		Forum.like(author, topic);
		Forum.like(fan, topic);
		Forum.user("读者");
		// The detail is reached by tapping the topic's row in the timeline's first tab, so the
		// row's click path is covered too.
		GroupTimelineActivity timeline = Robolectric.buildActivity(GroupTimelineActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GroupTimelineActivity.class).putExtra("forumUuid", "forum-startup")).setup().get();
		PullListView topics = GroupTimelineActivityTest.list(timeline, 0);
		waitFor(() -> Forum.find(topics, "第一次路演") != null);
		Forum.click(topics, "第一次路演");
		GroupTopicDetailActivity detail = next(timeline, GroupTopicDetailActivity.class);

		PullListView comments = (PullListView) detail.findViewById(R.id.listview);
		waitFor(() -> Forum.rowCount(comments) == 10);
		String screen = texts(detail);
		assertTrue(screen.contains("林晓") && screen.contains("第一次路演的内容"));
		// "创客讨论(12)" counts only the fan's twelve comments; the master's comment shows only under
		// "大咖点评(1)".
		assertTrue(screen.contains("创客讨论(12)") && screen.contains("大咖点评(1)"));
		assertTrue(screen.contains("林晓, ") && screen.contains("陈默共有2人喜欢"));
		ListView masters = (ListView) detail.findViewById(R.id.master_comment_list);
		assertEquals(1, Forum.rowCount(masters));
		assertTrue(texts(masters).contains("值得一试"));
		assertTrue(Forum.loadMore(comments));
		waitFor(() -> Forum.rowCount(comments) == 12);
		// Comments are listed oldest first, so row 11, the twelfth, is 评论12.
		assertEquals("评论12", ((BbsBody.TopicPost) ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getItem(11)).getPostContent());

		// Tapping the first liker's name must open that liker's person page, with the author's uid
		// in focusUId.
		Forum.click(detail.getWindow().getDecorView(), "林晓, ");
		Intent person = shadowOf(detail).getNextStartedActivity();
		assertEquals(PersonPageActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(author.getUid(), person.getLongExtra("focusUId", 0));
	}

	@Test
	public void commentsOnTheTopic() {
		UserInfo me = Forum.user("读者");
		GroupTopicDetailActivity detail = open();
		detail.findViewById(R.id.post_comment).performClick();
		// An empty comment is refused with a dialog before anything is sent.
		assertTrue(dialogText().contains("评论不能为空"));

		EditText edit = (EditText) detail.findViewById(R.id.edit_comment);
		edit.setText("说得好");
		detail.findViewById(R.id.post_comment).performClick();
		waitFor(() -> dialogText().contains("评论成功"));
		// After a successful post the input box is emptied.
		assertEquals("", edit.getText().toString());
		PullListView comments = (PullListView) detail.findViewById(R.id.listview);
		waitFor(() -> Forum.rowCount(comments) == 1 && texts(detail).contains("创客讨论(1)"));
		// A comment row shows the commenter's name and the text on separate lines.
		assertTrue(texts(comments).contains("读者\n说得好"));
		// The topic is fresh, so the first post row on the server is this comment, stored under
		// the reader's uid.
		JsonObject post = Forum.rows("posts", "topicUuid", topic).get(0).getAsJsonObject();
		assertEquals(me.getUid(), post.get("uid").getAsLong());
	}

	@Test
	public void likesAndUnlikesTheTopic() {
		UserInfo me = Forum.user("读者");
		GroupTopicDetailActivity detail = open();
		TextView count = (TextView) detail.findViewById(R.id.like);
		detail.findViewById(R.id.like_tag).performClick();
		// The count changes as soon as the tap happens, before the server has stored the favorite.
		assertEquals("共有1人喜欢", count.getText().toString());
		// The screen is refreshed only once the server holds the favorite row, so the reloaded
		// liker line must include 读者.
		waitFor(() -> Forum.rows("favorites", "uid", me.getUid()).size() == 1);
		settle();
		detail.onRefresh();
		waitFor(() -> texts(detail).contains("读者共有1人喜欢"));

		detail.findViewById(R.id.like_tag).performClick();
		assertEquals("共有0人喜欢", count.getText().toString());
		waitFor(() -> Forum.rows("favorites", "uid", me.getUid()).isEmpty());
		settle();
		detail.onRefresh();
		// After unliking, the count drops to zero and the reader's name must be gone from the
		// liker line.
		waitFor(() -> texts(detail).contains("共有0人喜欢") && !texts(detail).contains("读者共有"));
	}

	@Test
	public void theAvatarWaitsForTheTopic() {
		Forum.user("读者");
		// Fetching the topic's posts is made to fail with the message "down", which the screen
		// shows as a toast.
		control("fail?op=cmd_fetch_topic_post&message=down");
		GroupTopicDetailActivity detail = Robolectric.buildActivity(GroupTopicDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GroupTopicDetailActivity.class).putExtra("TOPIC_UUID", topic)).setup().get();
		waitFor(() -> "down".equals(lastToast()));
		// While the topic has not loaded, tapping the avatar must start no activity.
		detail.findViewById(R.id.avatar).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());

		// Once a refresh loads the topic, the avatar opens the author's page.
		detail.onRefresh();
		waitFor(() -> texts(detail).contains("第一次路演的内容"));
		detail.findViewById(R.id.avatar).performClick();
		assertEquals(author.getUid(), shadowOf(detail).getNextStartedActivity().getLongExtra("focusUId", 0));
	}

	@Test
	public void anAnswerWhoseBodyIsCutShortIsAFailure() {
		String[] got = new String[1];
		// With isProcessFailureInfo returning true, failures are reported to onReturnFailure.
		new SuperGroupHttpResponseListener<CMDFetchTopicPostResponse>(CMDFetchTopicPostResponse.class) {
			@Override
			protected void onReturnSuccess(CMDFetchTopicPostResponse resp) {
				got[0] = "success";
			}

			@Override
			protected void onReturnFailure(String error) {
				got[0] = error;
			}

			@Override
			protected boolean isProcessFailureInfo() {
				return true;
			}
		}.onSuccess(BbsFrame.BBSFrame.newBuilder().setResponseStatus(BbsFrame.BBSFrame.Status.code_200)
				.setBody(ByteString.copyFrom(CMDFetchTopicPostResponse.newBuilder().setErrorCode("1").build().toByteArray(), 0, 2)).build().toByteArray());
		assertEquals("请求失败", got[0]);
	}

	private GroupTopicDetailActivity open() {
		GroupTopicDetailActivity detail = Robolectric.buildActivity(GroupTopicDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GroupTopicDetailActivity.class).putExtra("TOPIC_UUID", topic)).setup().get();
		// Waiting for the topic body means the detail's first load has finished before the test
		// acts on it.
		waitFor(() -> texts(detail).contains("第一次路演的内容"));
		return detail;
	}
}
