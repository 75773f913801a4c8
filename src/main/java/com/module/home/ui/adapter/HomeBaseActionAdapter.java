/*
 * Feeds the home page's activity list, where the first row uses a large poster layout and every
 * later row uses the standard one. getItemViewType sorts positions into two types and
 * getViewTypeCount declares two. getView inflates by type only when no recycled row is given, so a
 * recycled row always matches the layout of its position. Each row shows city, time, theme and
 * poster, and a tap opens the activity's detail screen.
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
 * 首页的活动
 * 
 * @className HomeBaseActionAdapter
 * 
 */
public class HomeBaseActionAdapter extends AlanYanBaseAdapter<BaseCMDActivityStub.BaseActivity> {

	public HomeBaseActionAdapter(List<BaseCMDActivityStub.BaseActivity> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseCMDActivityStub.BaseActivity item = getItem(position);
		ViewHolder viewsHolder;
		if (convertView == null) {
			// Both layouts are read through the same ViewHolder, so each of them must contain the
			// four ids it looks up.
			if(getItemViewType(position) == 0){
				convertView = mInflater.inflate(R.layout.home_view_action_item_large, null);
				viewsHolder = new ViewHolder(convertView);
				convertView.setTag(viewsHolder);
			}else{
				convertView = mInflater.inflate(R.layout.home_view_action_item, null);
				viewsHolder = new ViewHolder(convertView);
				convertView.setTag(viewsHolder);
			}
		} else {
			viewsHolder = (ViewHolder) convertView.getTag();
		}
		// A null city, time or theme is replaced with an empty string before it reaches setText.
		viewsHolder.cityNameView.setText(item.getActivityCityName() == null ? "": item.getActivityCityName());
		viewsHolder.timeView.setText(item.getActivityTime() == null ? "": item.getActivityTime());
		viewsHolder.actionNameView.setText(item.getTheme() == null ? "": item.getTheme());
		UniImageLoader.displayImage(item.getPosterUrl(), viewsHolder.actionImage);
		//活动详细
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseActionDetailActivity.startActivity(item.getActivityId(),getContext());
			}
		});

		return convertView;
	}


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
	
	/**
	 * This must stay 2 to match the two values getItemViewType returns, because the list keeps one
	 * recycle pool for each type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	// 第一项使用大图布局
	@Override
	public int getItemViewType(int position) {
        // For example, position 0 gives type 0 (the large layout) and positions 1, 2, 3 and so on
        // give type 1.
        if (position == 0) return 0;
        else return 1;
    }


}
