/*
 * Shows one discussion topic: a header with author, date, title, text, images and like state, a
 * nested list of VIP comments, and below it a pull-to-refresh list of ordinary comments. onCreate
 * paints the Topic passed in the Intent and then calls refresh(). Its TopicDetailListener replaces
 * the topic, rebuilds the liker names, hands both comment lists to their adapters and stores
 * lastCommentId, the cursor that load() sends for the next page. Load-more is only enabled after a
 * response returns at least 10 comments. Liking and posting go through GroupHttpClient, and a
 * finished like request triggers a new detail fetch.
 */
package com.module.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.alanyan.utils.ListUtils;
import com.common.ui.BaseActivity;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.ui.common.ListViewForScrollView;
import com.module.base.ui.common.WarpLinearLayout;
import com.module.group.adapter.GroupTopicCommentAdapter;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.me.ui.act.MyPersonPageActivity;
import com.module.me.ui.act.PersonPageActivity;
import com.pb.bbs.BbsBody.CMDAddTopicPostResponse;
import com.pb.bbs.BbsBody.CMDEditTopicFavoriteResponse;
import com.pb.bbs.BbsBody.CMDFetchTopicPostListResponse;
import com.pb.bbs.BbsBody.CMDFetchTopicPostResponse;
import com.pb.bbs.BbsBody.OPERATION;
import com.pb.bbs.BbsBody.Topic;
import com.pb.bbs.BbsBody.TopicImg;

import java.util.ArrayList;

/**
 * Registered as the pull listener of the outer list and as the click handler for the back, post,
 * avatar and like controls.
 */
public class GroupTopicDetailActivity extends BaseActivity implements PullableViewListener, View.OnClickListener {
	private PullListView listView;
	private GroupTopicCommentAdapter adapter;
	private EditText editCommentView;//评论内容
	private View commentTagHeaderView;
	private TextView commentTagView;
	private ImageView avatarView;
	private ListViewForScrollView masterCommentListView;
	private GroupTopicCommentAdapter masterListAdapter;
	private View masterTagHeaderView;
	private TextView masterTagView;
	private TextView titleView;
	private TextView nameView;
	private TextView dateView;
	private TextView contentView;
	private TextView likeCountView;
	private ImageView likeTagView;
	private WarpLinearLayout likeNameContainer;
	private ImagesDisplayer imagesDisplayer;
	private String topicUuid;
	private Topic topic;
	/**
	 * Local like state: changeLike flips it before the server answers, and showDetail resets it
	 * from each topic it paints.
	 */
	private OPERATION isLikeTopic = OPERATION.CANCEL;//是否喜欢
	/**
	 * Kept beside isLikeTopic so repeated taps count from the last shown value, e.g. 3, then tap,
	 * tap gives 4 then 3; showDetail resets it to the topic's favorite count.
	 */
	private int likeCount = 0;//喜欢人数
	/**
	 * Paging cursor sent by load(); set from postLastId by both the detail response and each
	 * comment page, and 0 until one of them arrives.
	 */
	private long lastCommentId;
	/**
	 * Both extras are read in onCreate; the topic is only for the first paint and may be null, in
	 * which case the header stays empty until the detail request answers.
	 */
	public static void startActivity(Context context,String topicUuid,Topic topic) {
		Intent intent = new Intent(context, GroupTopicDetailActivity.class);
		intent.putExtra("TOPIC_UUID", topicUuid);
		intent.putExtra("TOPIC", topic);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topicUuid = getIntent().getStringExtra("TOPIC_UUID");
		// getSerializableExtra returns null when the extra is absent, and showDetail skips a null
		// topic.
		topic = (Topic) getIntent().getSerializableExtra("TOPIC");
		setContentView(R.layout.group_act_topic_detail);
		listView = (PullListView) findViewById(R.id.listview);
		editCommentView = (EditText) findViewById(R.id.edit_comment);
		adapter = new GroupTopicCommentAdapter(new ArrayList<>(), this);
		listView.setAdapter(adapter);
		listView.setPullableViewListener(this);
		// Paging stays off until a response holds a full page of 10 comments.
		listView.setPullLoadEnable(false);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.post_comment).setOnClickListener(this);
		// Must run before showDetail, which writes into the header views that initHeader looks up.
		initHeader();
		showDetail(topic);
		// Fetches the detail right away so the Intent's topic is replaced by server data,
		// including the liker names and comment lists.
		refresh();
	}
	/**
	 * Fills the header from a topic and syncs isLikeTopic and likeCount to it; a null topic leaves
	 * every view as it was. Counts are written into labels, e.g. 3 replies gives 创客讨论(3).
	 */
	private void showDetail(Topic topic) {
		if (topic != null) {
			UniImageLoader.displayImageAsCircle(topic.getAuthorLogo(), R.drawable.ic_default_avatar, avatarView);
			nameView.setText(topic.getTopicAuthor());
			dateView.setText(topic.getTopicDay());
			titleView.setText(topic.getTopicTitle());
			contentView.setText(topic.getTopicContent());
			likeCountView.setText("共有" + String.valueOf(topic.getTopicFavorites()) + "人喜欢");
			commentTagView.setText("创客讨论" + "(" + topic.getTopicReplies() + ")");
			masterTagView.setText("大咖点评" + "(" + topic.getTopicVipReplies() + ")");
			isLikeTopic = topic.getIsLike();
			likeCount = topic.getTopicFavorites();
			if (isLikeTopic == OPERATION.CONFIRM) {
				likeTagView.setImageResource(R.mipmap.ic_like);
			} else {
				likeTagView.setImageResource(R.mipmap.ic_unlike);
			}
			// The image strip is hidden when the topic has no images; otherwise their URLs are
			// collected in order and the same list is passed as both arguments.
			if (!ListUtils.isEmpty(topic.getTopicImgListList())) {
				imagesDisplayer.setVisibility(View.VISIBLE);
				ArrayList<String> urls = new ArrayList<String>();
				for (TopicImg topicImg : topic.getTopicImgListList()) {
					urls.add(topicImg.getTopicImgUrl());
				}
				imagesDisplayer.showImages(urls, urls);
			} else {
				 imagesDisplayer.setVisibility(View.GONE);
			}
		}
	}
	private void initHeader() {
		// Both tag headers are inflated here so showDetail and the detail listener can set their
		// text and visibility later.
		commentTagHeaderView = getLayoutInflater().inflate(R.layout.group_view_common_comments_tag, null);
		commentTagView = (TextView) commentTagHeaderView.findViewById(R.id.comments_tag);
		masterTagHeaderView = getLayoutInflater().inflate(R.layout.group_view_master_tag, null);
		masterTagView = (TextView) masterTagHeaderView.findViewById(R.id.master_tag);
		View headerView = getLayoutInflater().inflate(R.layout.group_view_topic_detail_header, null);
		// Header order matters: the topic header, which holds the VIP list, comes first and the
		// ordinary comment tag second, so ordinary comments appear beneath both.
		listView.addHeaderView(headerView);
		listView.addHeaderView(commentTagHeaderView);
		avatarView = (ImageView) headerView.findViewById(R.id.avatar);
		titleView = (TextView) headerView.findViewById(com.alanyan.ui.R.id.title);
		nameView = (TextView) headerView.findViewById(R.id.authorname);
		dateView = (TextView) headerView.findViewById(R.id.date);
		contentView = (TextView) headerView.findViewById(R.id.content);
		likeCountView = (TextView) headerView.findViewById(R.id.like);
		likeTagView = (ImageView) headerView.findViewById(R.id.like_tag);
		likeNameContainer = (WarpLinearLayout) headerView.findViewById(R.id.like_name_container);
		imagesDisplayer = (ImagesDisplayer) headerView.findViewById(R.id.image_displayer);
		masterCommentListView = (ListViewForScrollView) headerView.findViewById(R.id.master_comment_list);
		// The VIP list lives inside the topic header with its own tag as header, and has its own
		// adapter separate from the outer list's.
		masterCommentListView.addHeaderView(masterTagHeaderView);
		masterListAdapter = new GroupTopicCommentAdapter(new ArrayList<>(), this);
		masterCommentListView.setAdapter(masterListAdapter);
		likeTagView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}

	/**
	 * One detail request brings the topic, the likers, the first page of ordinary comments and the
	 * VIP comments; its listener also stops the pull-refresh spinner.
	 */
	private void refresh() {
		GroupHttpClient.requestForTopicDetail(topicUuid, new TopicDetailListener(CMDFetchTopicPostResponse.class));
	}

	/**
	 * Asks for the comments after lastCommentId; the third argument is always the string "1".
	 */
	private void load() {
		GroupHttpClient.requestForTopicComment(topicUuid, lastCommentId, "1", new TopicCommentListener(CMDFetchTopicPostListResponse.class));
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		load();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.avatar:
			// The logged-in user's own avatar opens MyPersonPageActivity instead of the public
			// profile. Without a topic yet there is no author to open.
			if (topic == null) {
				break;
			}
			if (topic.getTopicUId() == UserCookie.getInstance().getUserId()) {
				startActivity(MyPersonPageActivity.class);
			} else {
				PersonPageActivity.startActivity(topic.getTopicUId(), this);
			}
			break;
		case R.id.post_comment:
			postComment();
			break;
		case R.id.like_tag:
			changeLike();
			break;
		}
	}

	/**
	 * TextUtils.isEmpty only checks for zero characters, so a comment of spaces is sent; an empty
	 * box only shows a dialog and sends nothing.
	 */
	private void postComment() {
		if (TextUtils.isEmpty(editCommentView.getText().toString())) {
			showInfoDialog("评论不能为空");
		} else {
			GroupHttpClient.requestForPostComment(topicUuid, editCommentView.getText().toString(), new PostCommentListener(
					CMDAddTopicPostResponse.class));
		}
	}

	/**
	 * 喜欢/取消喜欢操作
	 */
	private void changeLike() {
		// The icon and count change before the server answers. For example, 5 likers becomes 4 on
		// cancel and 6 on confirm. The detail request sent once the like is answered overwrites
		// both with server values.
		if (isLikeTopic == OPERATION.CONFIRM) {
			isLikeTopic = OPERATION.CANCEL;
			likeCount--;
			likeCountView.setText("共有" + String.valueOf(likeCount) + "人喜欢");
			likeTagView.setImageResource(R.drawable.ic_unlike);
			GroupHttpClient.requestForChangeLike(topicUuid, OPERATION.CANCEL, new LikeTopicListener(CMDEditTopicFavoriteResponse.class,
					OPERATION.CANCEL));
		} else {
			likeCount++;
			likeCountView.setText("共有" + String.valueOf(likeCount) + "人喜欢");
			isLikeTopic = OPERATION.CONFIRM;
			likeTagView.setImageResource(R.drawable.ic_like);
			GroupHttpClient.requestForChangeLike(topicUuid, OPERATION.CONFIRM, new LikeTopicListener(CMDEditTopicFavoriteResponse.class,
					OPERATION.CONFIRM));
		}
	}

	/**
	 * Answer to a like toggle. It stores the operation it was made for, and when the request
	 * finishes it stops the footer spinner and fetches the detail again.
	 */
	private class LikeTopicListener extends SuperGroupHttpResponseListener<CMDEditTopicFavoriteResponse> {
		private OPERATION operation;

		public <T> LikeTopicListener(Class<T> clazz, OPERATION operation) {
			super(clazz);
			this.operation = operation;
		}

		@Override
		protected void onReturnSuccess(CMDEditTopicFavoriteResponse resp) {
			if (resp != null) {
				// Sets the shared static flag on GroupTimelineFragment, only for a non-null
				// answer.
				GroupTimelineFragment.needsRefresh = true;
			}
		}
		@Override
		public void onFinish() {
			super.onFinish();
			listView.stopLoadMore();
			refresh();
		}
	}

	private class PostCommentListener extends SuperGroupHttpResponseListener<CMDAddTopicPostResponse> {

		public <T> PostCommentListener(Class<T> clazz) {
			super(clazz);
		}

		@Override
		protected void onReturnSuccess(CMDAddTopicPostResponse resp) {
			// On a non-null answer the box is cleared and the detail fetched again, so the comment
			// lists are rebuilt from the server.
			if (resp != null) {
				showInfoDialog("评论成功");
				editCommentView.setText("");
				refresh();
				GroupTimelineFragment.needsRefresh = true;
			}
		}
		@Override
		public void onFinish() {
			super.onFinish();
			listView.stopLoadMore();
		}
	}

	/**
	 * Handles one page from load(): the comments go to adapter.load, the cursor moves to the
	 * page's postLastId, and paging stays on only while full pages arrive.
	 */
	private class TopicCommentListener extends SuperGroupHttpResponseListener<CMDFetchTopicPostListResponse> {

		public <T> TopicCommentListener(Class<T> clazz) {
			super(clazz);
		}

		@Override
		protected void onReturnSuccess(CMDFetchTopicPostListResponse resp) {
			if (resp != null) {
				adapter.load(resp.getTopicPostListList());
				lastCommentId = resp.getPostLastId();
				if(resp.getTopicPostListList() != null){
					// A page of 10 or more means more may follow; e.g. 10 comments keeps load-more
					// on, while 7 or a null list turns it off.
					if (resp.getTopicPostListList().size() >= 10) {
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}
				}else{
					listView.setPullLoadEnable(false);
				}
			}
		}
		@Override
		public void onFinish() {
			super.onFinish();
			listView.stopLoadMore();
		}
	}

	/**
	 * Writes a total into a tag label: type 0 updates the ordinary comment count, and any other
	 * value updates the VIP count.
	 */
	private class CommentCountListener extends SuperGroupHttpResponseListener<CMDFetchTopicPostListResponse> {
		private int type = 0;


		public <T> CommentCountListener(Class<T> clazz, int type) {
			super(clazz);
			this.type = type;
		}

		@Override
		protected void onReturnSuccess(CMDFetchTopicPostListResponse resp) {
			if (resp != null) {
				if (type == 0) {
					commentTagView.setText("创客讨论" + "(" + resp.getTotalResult() + ")");
				} else {
					masterTagView.setText("大咖点评" + "(" + resp.getTotalResult() + ")");
				}
			}
		}
	}

	/**
	 * Applies a detail response to every part of the screen; a null response changes nothing apart
	 * from stopping the refresh spinner in onFinish.
	 */
	private class TopicDetailListener extends SuperGroupHttpResponseListener<CMDFetchTopicPostResponse> {

		public <T> TopicDetailListener(Class<T> clazz) {
			super(clazz);
		}

		@Override
		protected void onReturnSuccess(final CMDFetchTopicPostResponse resp) {
			if (resp != null) {
				// The cursor restarts from the detail's own last id, so a later load-more
				// continues after the first page.
				lastCommentId = resp.getPostLastId();
				topic = resp.getTopic();
				showDetail(topic);
				// Each tag header is shown only when its list has entries.
				if(ListUtils.isEmpty(resp.getTopicPostListList())){
					commentTagHeaderView.setVisibility(View.GONE);				
				}else{
					commentTagHeaderView.setVisibility(View.VISIBLE);
				}
				if(ListUtils.isEmpty(resp.getTopicVipPostListList())){
					masterTagHeaderView.setVisibility(View.GONE);
				}else{
					masterTagHeaderView.setVisibility(View.VISIBLE);
				}
				// Only turns paging on; with fewer than 10 comments the flag keeps its earlier
				// value.
				if (resp.getTopicPostListList().size() >= 10) {
					listView.setPullLoadEnable(true);
				}
				// Cleared first so each refresh rebuilds the names instead of adding to the
				// previous set.
				likeNameContainer.removeAllViews();
				// The plain count label shows only when nobody likes the topic; otherwise the last
				// name carries the total. E.g. likers A, B, C give "A, ", "B, " and "C共有3人喜欢".
				if (resp.getTopicFavListCount() == 0) {
					likeCountView.setVisibility(View.VISIBLE);
				} else {
					likeCountView.setVisibility(View.GONE);
				}
				for (int i = 0; i < resp.getTopicFavListCount(); i++) {
					View v = getLayoutInflater().inflate(R.layout.view_group_like_name_txt, null);
					TextView tv = (TextView) v.findViewById(R.id.like_name);
					if (i == resp.getTopicFavListCount() - 1) {
						tv.setText(resp.getTopicFavList(i).getFavName() + "共有" + String.valueOf(resp.getTopicFavListCount()) + "人喜欢");
					} else {
						tv.setText(resp.getTopicFavList(i).getFavName() + ", ");
					}
					// A final copy of i for the click handler, which reads the same resp. Each
					// name opens the profile of the user it shows, or MyPersonPageActivity for the
					// logged-in user.
					final int finalI = i;
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (resp.getTopicFavList(finalI).getFavUId() == UserCookie.getInstance().getUserId()) {
								startActivity(MyPersonPageActivity.class);
							} else {
								PersonPageActivity.startActivity(resp.getTopicFavList(finalI).getFavUId(), GroupTopicDetailActivity.this);
							}
						}
					});

					likeNameContainer.addView(v);
				}

				// Both adapters get their lists from this response; pages fetched later by load()
				// go through adapter.load instead.
				adapter.refresh(resp.getTopicPostListList());
				masterListAdapter.refresh(resp.getTopicVipPostListList());
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Ends the pull-to-refresh spinner; both onRefresh and the like listener lead here.
			listView.stopRefresh();
		}
	}
}
