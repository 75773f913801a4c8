/*
 * Lists the cities of one province. Tapping a row makes that city the current one and closes the
 * screen, and rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.module.home.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.module.BasicInfoCookie;
import com.module.City;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

/**
 * 城市
 * 
 * @className CitysListAdapter
 * 
 */
public class CitysListAdapter extends AlanYanBaseAdapter<BaseCMDStub.BaseCodeTo> {

	/**
	 * The context is typed as Activity because the click handler casts getContext() to Activity in
	 * order to finish it.
	 */
	public CitysListAdapter(ArrayList<BaseCMDStub.BaseCodeTo> data, Activity context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseCMDStub.BaseCodeTo item = getItem(position);
		ViewHolder viewsHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_chance_city_item,
					null);
			viewsHolder = new ViewHolder(convertView);
			convertView.setTag(viewsHolder);
		} else {
			viewsHolder = (ViewHolder) convertView.getTag();
		}
		viewsHolder.cityNameView.setText(item.getCityName());
		//切换城市
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// The record is wrapped in a City before it goes to the shared singleton, and the
				// city is changed before the screen closes.
				BasicInfoCookie.getInstance().changeCity(new City(item));
				((Activity) getContext()).finish();
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView cityNameView;

		public ViewHolder(View view) {
			cityNameView = (TextView) view.findViewById(R.id.city_name);
		}
	}
}
