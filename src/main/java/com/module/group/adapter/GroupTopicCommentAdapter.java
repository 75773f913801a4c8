/*
 * Shows the replies of a topic (BbsBody.TopicPost) as rows of group_item_comment with a circular
 * avatar, poster name, content and day. Rows are recycled through the ViewsHolder kept in the view
 * tag, and every field is rebound on each getView call. Tapping the avatar opens
 * MyPersonPageActivity when the poster's id matches the logged-in user's id, otherwise
 * PersonPageActivity for that poster.
 */
package com.module.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.me.ui.act.MyPersonPageActivity;
import com.module.me.ui.act.PersonPageActivity;
import com.pb.bbs.BbsBody;

import java.util.List;

public class GroupTopicCommentAdapter extends AlanYanBaseAdapter<BbsBody.TopicPost> {

	
	public GroupTopicCommentAdapter(List<BbsBody.TopicPost> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BbsBody.TopicPost item = getItem(position);
		
		ViewsHolder viewsHolder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.group_item_comment, null);
			viewsHolder = new ViewsHolder(convertView);
			convertView.setTag(viewsHolder);
		} else {
			viewsHolder = (ViewsHolder) convertView.getTag();
		}
		
		UniImageLoader.displayImageAsCircle(item.getPostULogo(), R.drawable.ic_default_avatar, viewsHolder.avatarView);
		
		viewsHolder.nameView.setText(item.getPostUName());
		viewsHolder.contentView.setText(item.getPostContent());
		viewsHolder.dateView.setText(item.getPostDay());
		// Rebound on every call so a recycled row opens the page of the poster now shown; the
		// listener captures the final item.
		viewsHolder.avatarView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (item.getPostUId() == UserCookie.getInstance().getUserId()){
					startActivity(MyPersonPageActivity.class);
				} else {
					PersonPageActivity.startActivity(item.getPostUId(), getContext());
				}
			}});
		return convertView;
	}
	
	/**
	 * Caches the four child views looked up once when a row is inflated.
	 */
	private class ViewsHolder {
		private ImageView avatarView;
		private TextView nameView;
		private TextView contentView;
		
		private TextView dateView;
		
		public ViewsHolder(View view) {
			avatarView = (ImageView)view.findViewById(R.id.avatar);
			nameView = (TextView)view.findViewById(R.id.name);
			contentView = (TextView)view.findViewById(R.id.content);
			dateView = (TextView)view.findViewById(R.id.date);
		}
	}
}
