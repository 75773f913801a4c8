/*
 * Renders BbsBody.Topic items as timeline rows from group_item_timeline: author avatar and name,
 * day, title, abstract, favourite, reply and VIP reply counts, a like icon and an optional image
 * strip. getView recycles rows through the ViewsHolder in the view tag and rebinds every field on
 * each call, so nothing from a previous item is left behind. Tapping the avatar opens the author's
 * page, or the user's own page when the author is the logged-in user. Tapping the row opens
 * GroupTopicDetailActivity with the topic's uuid and the Topic itself.
 */
package com.module.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.alanyan.utils.ListUtils;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.group.ui.GroupTopicDetailActivity;
import com.module.group.ui.ImagesDisplayer;
import com.module.me.ui.act.MyPersonPageActivity;
import com.module.me.ui.act.PersonPageActivity;
import com.pb.bbs.BbsBody;

import java.util.ArrayList;
import java.util.List;

public class GroupTimelineAdapter extends AlanYanBaseAdapter<BbsBody.Topic> {

	public GroupTimelineAdapter(List<BbsBody.Topic> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BbsBody.Topic item = getItem(position);
		
		ViewsHolder viewsHolder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.group_item_timeline, null);
			viewsHolder = new ViewsHolder(convertView);
			convertView.setTag(viewsHolder);
		} else {
			viewsHolder = (ViewsHolder) convertView.getTag();
		}
		
		// The default avatar drawable is passed along with the author's logo URL, which is drawn
		// as a circle.
		UniImageLoader.displayImageAsCircle(item.getAuthorLogo(), R.drawable.ic_default_avatar, viewsHolder.avatarView);
		
		viewsHolder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonPageActivity.startActivity(item.getTopicUId(), getContext());
			}
		});
		
		viewsHolder.nameView.setText(item.getTopicAuthor());
		viewsHolder.dateView.setText(item.getTopicDay());
		viewsHolder.titleView.setText(item.getTopicTitle());
		viewsHolder.summaryView.setText(item.getTopicAbstract());
		
		// Counts are turned into strings first, since passing an int to setText would be read as a
		// string resource id.
		viewsHolder.likeCountView.setText(String.valueOf(item.getTopicFavorites()));
		viewsHolder.commentCountView.setText(String.valueOf(item.getTopicReplies()));
		viewsHolder.superCommentCountView.setText(String.valueOf(item.getTopicVipReplies()));
		
		// Only CONFIRM shows the filled like icon; any other OPERATION value falls back to the
		// unlike icon.
		if (item.getIsLike() == BbsBody.OPERATION.CONFIRM) {
			viewsHolder.likeTagView.setImageResource(R.drawable.ic_like);
		} else {
			viewsHolder.likeTagView.setImageResource(R.drawable.ic_unlike);
		}
		
		// Visibility is set in both branches because the row may be recycled from a topic that had
		// images; with no images the strip is GONE and takes no space.
		if (!ListUtils.isEmpty(item.getTopicImgListList())) {
			viewsHolder.imagesDisplayer.setVisibility(View.VISIBLE);
			ArrayList<String> urls = new ArrayList<String>(); 
			for (BbsBody.TopicImg topicImg : item.getTopicImgListList()) {
				urls.add(topicImg.getTopicImgUrl());
			}
			// The same URL list is passed as both arguments.
			viewsHolder.imagesDisplayer.showImages(urls, urls);
		} else {
			viewsHolder.imagesDisplayer.setVisibility(View.GONE);
		}
		
		// This replaces the listener set a few lines above on the same avatar view, so only this
		// branch runs on tap: a matching user id opens MyPersonPageActivity through the base
		// adapter's startActivity, any other id opens PersonPageActivity for the author.
		viewsHolder.avatarView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (item.getTopicUId() == UserCookie.getInstance().getUserId()){
					startActivity(MyPersonPageActivity.class);
				} else {
					PersonPageActivity.startActivity(item.getTopicUId(), getContext());
				}
			}});
		
		// Passes the whole Topic along with its uuid, so the detail screen receives the item as
		// bound here.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				GroupTopicDetailActivity.startActivity(getContext(), item.getTopicUuid(), item);
			}});
		return convertView;
	}
	
	/**
	 * Holds the ten child views of one row, looked up once at inflation.
	 */
	private class ViewsHolder {
		private ImageView avatarView;
		private TextView nameView;
		private TextView dateView;
		private TextView titleView;
		private TextView summaryView;
		
		private TextView likeCountView;
		private TextView commentCountView;
		private TextView superCommentCountView;
		private ImageView likeTagView;
		private ImagesDisplayer imagesDisplayer;
		
		public ViewsHolder(View view) {
			avatarView = (ImageView)view.findViewById(R.id.avatar);
			nameView = (TextView)view.findViewById(R.id.name);
			dateView = (TextView)view.findViewById(R.id.date);
			// This id comes from the com.alanyan.ui library's R class rather than the app's.
			titleView = (TextView)view.findViewById(com.alanyan.ui.R.id.title);
			summaryView = (TextView)view.findViewById(R.id.content);
			
			likeCountView = (TextView)view.findViewById(R.id.like);
			commentCountView = (TextView)view.findViewById(R.id.comments);
			superCommentCountView = (TextView)view.findViewById(R.id.master_comments);
			likeTagView = (ImageView)view.findViewById(R.id.like_tag_view);
			imagesDisplayer = (ImagesDisplayer)view.findViewById(R.id.image_displayer);
		}
	}
	
	private class LikeTopicListener extends SuperGroupHttpResponseListener<BbsBody.CMDEditTopicFavoriteResponse> {
		private BbsBody.OPERATION operation;
		public <T> LikeTopicListener(Class<T> clazz, BbsBody.OPERATION operation) {
			super(clazz);
			this.operation = operation;
		}
		@Override
		protected void onReturnSuccess(BbsBody.CMDEditTopicFavoriteResponse resp) {
			
		}
		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
}
