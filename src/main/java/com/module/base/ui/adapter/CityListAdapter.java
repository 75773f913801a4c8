/*
 * Android list adapter that draws AreaItem rows in two layouts: a province row showing one name,
 * and a city row showing up to three city names side by side. getItemViewType reports each item's
 * own type, so the list only hands back a recycled convertView built for the same layout. Each
 * layout keeps its TextViews in a holder stored as the view's tag, so findViewById runs only when
 * a view is first inflated.
 */
package com.module.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.module.base.bean.AreaItem;

import java.util.List;

public class CityListAdapter extends AlanYanBaseAdapter<AreaItem> {

	public CityListAdapter(List<AreaItem> data, Context context) {
		super(data, context);
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type comes from the item itself, so a province row and a city row can sit at any
		// position in the same data list.
		if(getItemViewType(position)==AreaItem.PROVINCE){	
			ProvinceViewHolder provinceViewsHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popuview_base_province, null);
				provinceViewsHolder = new ProvinceViewHolder(convertView);
				convertView.setTag(provinceViewsHolder);
			} else {
				provinceViewsHolder = (ProvinceViewHolder) convertView.getTag();
			}
			
			// A null province name is shown as an empty string, which also clears any text left by
			// a recycled view.
			provinceViewsHolder.provinceNameView.setText(getItem(position).getProvinceName() == null ? "" : getItem(position).getProvinceName());
			
		}else if(getItemViewType(position)==AreaItem.CITIES){
			CityViewHolder cityViewsHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popuview_base_city, null);
				cityViewsHolder = new CityViewHolder(convertView);
				convertView.setTag(cityViewsHolder);
			} else {
				cityViewsHolder = (CityViewHolder) convertView.getTag();
			}
			
			// The bound stops at whichever is smaller, the city count or the three slots, so a
			// fourth or later city is never shown.
			for(int i=0 ;i<getItem(position).getCities().size() && i<cityViewsHolder.cityNameViews.length;i++){
				cityViewsHolder.cityNameViews[i].setText(getItem(position).getCities().get(i).getCityName());
				cityViewsHolder.cityNameViews[i].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						
					}
				});
			}
			// Visibility is set on every bind because a recycled view may still hide slots from an
			// earlier row. For example, one city shows slot 0 only, two cities show slots 0 and 1,
			// and any other count, including zero or more than three, shows all three slots.
			if(getItem(position).getCities().size()==1){
				cityViewsHolder.cityNameViews[0].setVisibility(View.VISIBLE);
				cityViewsHolder.cityNameViews[1].setVisibility(View.GONE);
				cityViewsHolder.cityNameViews[2].setVisibility(View.GONE);
			}else if(getItem(position).getCities().size()==2){
				cityViewsHolder.cityNameViews[0].setVisibility(View.VISIBLE);
				cityViewsHolder.cityNameViews[1].setVisibility(View.VISIBLE);
				cityViewsHolder.cityNameViews[2].setVisibility(View.GONE);
			}else{
				cityViewsHolder.cityNameViews[0].setVisibility(View.VISIBLE);
				cityViewsHolder.cityNameViews[1].setVisibility(View.VISIBLE);
				cityViewsHolder.cityNameViews[2].setVisibility(View.VISIBLE);
			}
			
		}
		
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position){
		return getItem(position).getType();
	}
	
	@Override
	public int getViewTypeCount(){
		// Must equal the number of distinct values getItemViewType returns, and the platform
		// expects those values to fall between 0 and this count minus one.
		return 2;
	}

	private static class ProvinceViewHolder {
		private TextView provinceNameView;		// 省份名称
				
		public ProvinceViewHolder(View view) {
			provinceNameView = (TextView) view.findViewById(R.id.province_name);
		}
	}
	/**
	 * Holds exactly three city slots in a fixed order matching the three TextViews of the city
	 * layout.
	 */
	private static class CityViewHolder {
		private TextView[] cityNameViews = new TextView[3];		//城市名称
		public CityViewHolder(View view) {
			cityNameViews[0] = (TextView) view.findViewById(R.id.city_one);
			cityNameViews[1] = (TextView) view.findViewById(R.id.city_two);
			cityNameViews[2] = (TextView) view.findViewById(R.id.city_three);
		}
	}
	
	
}
