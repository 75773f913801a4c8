/*
 * Binds each signed-up activity record to a list row showing its theme, city, date and image, and
 * opens that activity's detail screen when the row is tapped. Row views are recycled, with their
 * child views cached in a ViewHolder kept as the view's tag.
 */
package com.module.me.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.base.ui.act.BaseActionDetailActivity;
import com.pb.me.MeBody;

import java.util.List;

/**
 * @说明: 我的报名
 */
public class UserActionAdapter extends AlanYanBaseAdapter<MeBody.MyBaseActivityTo> {

	/**
	 * Holds the id parsed on the most recent row tap. It is overwritten on every click just before
	 * it is passed to the detail screen.
	 */
	private long activityId;

	public UserActionAdapter(List<MeBody.MyBaseActivityTo> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MeBody.MyBaseActivityTo item = getItem(position);
		ViewHolder viewsHolder;
		// Only a new row is inflated and has its children looked up. A recycled row reuses the
		// holder stored in its tag, so each row view runs the lookups once.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.me_user_action_item, null);

			viewsHolder = new ViewHolder(convertView);
			convertView.setTag(viewsHolder);
		} else {
			viewsHolder = (ViewHolder) convertView.getTag();
		}
		viewsHolder.actionNameView.setText(item.getActivityTheme());
		viewsHolder.actionCityNameView.setText(item.getCityName());
		viewsHolder.actionDateView.setText(item.getActivityDate());
		UniImageLoader.displayImage(item.getImageUrl(), viewsHolder.actionImage);

		// A new listener is set on every bind, so a recycled row opens the item it shows now
		// rather than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Long.parseLong throws NumberFormatException if the id string is not a plain
				// decimal number.
				activityId = Long.parseLong(item.getActivityId());
				BaseActionDetailActivity.startActivity(activityId, getContext());
			}
		});
		
		return convertView;
	}
	
	private static class ViewHolder {
        private TextView actionNameView;
        private TextView actionCityNameView;
        private TextView actionDateView;
        private TextView signUpStatusView;
        private ImageView actionImage;

        public ViewHolder(View view) {
			actionNameView = (TextView) view.findViewById(R.id.action_name);
			actionCityNameView = (TextView) view.findViewById(R.id.action_area);
			actionDateView = (TextView) view.findViewById(R.id.action_time);
			actionImage = (ImageView) view.findViewById(R.id.action_image);
		}
    }
}
