/*
 * Binds a list of BbsBody.Forum items to rows of home_view_group_forum_item, each showing the
 * forum's image, name, description and a line with its newest topic's author and reply count.
 * getView reuses recycled rows through the ViewHolder kept in the view tag, then rebinds every
 * field and the click listener from the current item. A tap sends a user who has not passed
 * authentication to LoginActivity and anyone else to GroupTimelineActivity for that forum.
 */
package com.module.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.group.ui.GroupTimelineActivity;
import com.module.login.LoginActivity;
import com.pb.bbs.BbsBody;

import java.util.List;

public class GroupHomeListAdapter extends AlanYanBaseAdapter<BbsBody.Forum> {

	public GroupHomeListAdapter(List<BbsBody.Forum> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BbsBody.Forum item = getItem(position);
		
		ViewHolder viewsHolder;
		if (convertView == null) {
			// Inflated without a parent, so the list sizes and attaches the row itself; the holder
			// is stored in the tag so later calls skip the findViewById lookups.
			convertView = mInflater.inflate(R.layout.home_view_group_forum_item, null);
			viewsHolder = new ViewHolder(convertView);
			convertView.setTag(viewsHolder);
		} else {
			viewsHolder = (ViewHolder) convertView.getTag();
		}
		
		viewsHolder.forumNameView.setText(item.getForumName());
		viewsHolder.forumDescView.setText(item.getFroumDesc());
		UniImageLoader.displayImage(item.getForumImg(), viewsHolder.forumImage);
		// The author name and reply count are joined into one label, e.g. author "A" with 5
		// replies shows "发布人:  A  5回复".
		viewsHolder.forumAuthorView.setText("发布人:  " + item.getNewTopicAuthor() + "  " + item.getNewTopicReplies() + "回复");
		
		// Set on every call, not only on inflation, because a recycled row must open the forum now
		// bound to it; the listener captures the final item.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!UserCookie.getInstance().isAuthPassed()){
					Intent intent = new Intent(getContext(), LoginActivity.class);
					getContext().startActivity(intent);
				} else {
					GroupTimelineActivity.startActivity(item.getForumUuid(), item.getForumName(), item.getFroumDesc(), getContext());
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the four child views of one row, looked up once when the row is inflated.
	 */
	private static class ViewHolder {
		private ImageView forumImage;
		private TextView forumNameView;
		private TextView forumDescView;
		private TextView forumAuthorView;
		public ViewHolder(View view) {
			forumImage = (ImageView)view.findViewById(R.id.forum_image);
			forumNameView = (TextView)view.findViewById(R.id.forum_name);
			forumDescView = (TextView)view.findViewById(R.id.forum_desc);
			forumAuthorView = (TextView)view.findViewById(R.id.author);
		}
	}
}
