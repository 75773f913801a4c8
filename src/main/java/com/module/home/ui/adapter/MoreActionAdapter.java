/*
 * Shows the full list of activities, each row with poster, theme, city and time, and a tap on a
 * row opens that activity's detail screen. Unlike the home-page adapter it has only one row
 * layout. Any recycled row can therefore serve any position, using the ViewHolder found in its
 * tag.
 */
package com.module.home.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.base.ui.act.BaseActionDetailActivity;
import com.pb.base.BaseCMDActivityStub;

import java.util.List;

/**
 * 更多活动的适配器
 * 
 * @className MoreActionAdapter
 * 
 */
public class MoreActionAdapter extends AlanYanBaseAdapter<BaseCMDActivityStub.BaseActivity> {

	public MoreActionAdapter(List<BaseCMDActivityStub.BaseActivity> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseCMDActivityStub.BaseActivity item = getItem(position);
		ViewHolder viewsHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_view_action_item,
					null);
			viewsHolder = new ViewHolder(convertView);
			convertView.setTag(viewsHolder);
		} else {
			viewsHolder = (ViewHolder) convertView.getTag();
		}

		// A null city, time or theme is shown as an empty string instead of being passed to
		// setText.
		viewsHolder.cityNameView.setText(item.getActivityCityName() == null ? ""
				: item.getActivityCityName());
		viewsHolder.timeView.setText(item.getActivityTime() == null ? ""
				: item.getActivityTime());
		viewsHolder.actionNameView.setText(item.getTheme() == null ? ""
				: item.getTheme());
		UniImageLoader.displayImage(item.getPosterUrl(),
				viewsHolder.actionImage);

		//活动详细
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseActionDetailActivity.startActivity(item.getActivityId(),getContext());
			}
		});

		return convertView;
	}

	/**
	 * Caches the four child views, which are looked up once when the row is inflated.
	 */
	private static class ViewHolder {
		private ImageView actionImage;// 活动图片
		private TextView actionNameView;// 活动名称
		private TextView cityNameView;// 活动所在的城市名称
		private TextView timeView;// 活动时间

		public ViewHolder(View view) {
			actionImage = (ImageView) view.findViewById(R.id.action_image);
			actionNameView = (TextView) view.findViewById(R.id.action_name);
			cityNameView = (TextView) view.findViewById(R.id.action_area);
			timeView = (TextView) view.findViewById(R.id.action_time);
		}

	}
}
