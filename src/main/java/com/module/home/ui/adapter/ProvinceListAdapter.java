/*
 * Lists provinces, and tapping one starts the city picker for a result with that province's
 * cities. Rows are recycled through a ViewHolder in the row's tag, and the listener is rebound
 * each time so it targets the province shown now.
 */
package com.module.home.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.module.home.ui.act.ChangeCitysActivity;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域适配器
 * 
 * @className ProvinceListAdapter
 * 
 */
public class ProvinceListAdapter extends
		AlanYanBaseAdapter<BaseCMDStub.ProvinceBaseCode> {

	/**
	 * Although the parameter is typed as Context, it must be an Activity, because the click
	 * handler casts it in order to start the picker for a result.
	 */
	public ProvinceListAdapter(List<BaseCMDStub.ProvinceBaseCode> data,
			Context context) {
		super(data, context);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseCMDStub.ProvinceBaseCode item = getItem(position);
		ViewHolder viewsHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_chance_province_item,
					null);
			viewsHolder = new ViewHolder(convertView);
			convertView.setTag(viewsHolder);
		} else {
			viewsHolder = (ViewHolder) convertView.getTag();
		}
		viewsHolder.provinceNameView.setText(item.getProvinceName());
		//选择该省份下的城市
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// The province's city list is copied into a new ArrayList before it is passed to
				// the picker together with the hosting Activity.
				ChangeCitysActivity.startChangeCitysActivityForResult(new ArrayList<BaseCMDStub.BaseCodeTo>(item.getBaseCodeListList()), (Activity)getContext());
			}
		});
		return convertView;
	}
	
	private static class ViewHolder {
		private TextView provinceNameView;

		public ViewHolder(View view) {
			provinceNameView = (TextView) view.findViewById(R.id.province_name);
		}
	}
}
