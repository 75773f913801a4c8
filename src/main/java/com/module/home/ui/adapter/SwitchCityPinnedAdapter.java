/*
 * Drives the city-switch list, where letter headers stay pinned at the top while the cities under
 * them scroll. Each item reports its own type, and getView uses that type to pick a header or city
 * layout and holder. The pinned-section list calls isItemViewTypePinned to learn which types to
 * pin. Tapping a city name changes the current city and closes the screen.
 */
package com.module.home.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.module.BasicInfoCookie;
import com.module.home.bean.SwitchCityItem;
import com.module.home.ui.common.PinnedSectionListView;

import java.util.List;

/**
 * 切换城市
 * 
 * @className SwitchCityPinnedAdapter
 * 
 */
public class SwitchCityPinnedAdapter extends AlanYanBaseAdapter<SwitchCityItem> implements PinnedSectionListView.PinnedSectionListAdapter{

	public SwitchCityPinnedAdapter(List<SwitchCityItem> data, Context context) {
		super(data, context);

	}
	
	@Override
	public int getViewTypeCount() {
		// There are two types, so every item's getType() must return 0 or 1. The list keeps a
		// separate recycle pool for each type, so a recycled view always has the holder class that
		// is cast below.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}
	
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows are pinned, and city rows return false.
		return viewType == SwitchCityItem.LETTERS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int itemViewType = getItemViewType(position);
		final SwitchCityItem item = getItem(position);
		//首字母
		if (itemViewType == SwitchCityItem.LETTERS) {
			LetterViewHolder letterViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_pinnedsection_list_title_item, null);
				letterViewHolder = new LetterViewHolder(convertView);
				convertView.setTag(letterViewHolder);
			} else {
				letterViewHolder = (LetterViewHolder) convertView
						.getTag();
			}
			letterViewHolder.pinYinView.setText(item.getCityFirstPinYin() == null ? "":item.getCityFirstPinYin());
		}
		//城市
		else {
			// Any item whose type is not LETTERS is treated as a city, so its getCity() must not
			// be null.
			CitysViewHolder citysViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.view_pinnedsection_list_title_citys_item, null);
				citysViewHolder = new CitysViewHolder(convertView);
				convertView.setTag(citysViewHolder);
			} else {
				citysViewHolder = (CitysViewHolder) convertView.getTag();
			}
			
			citysViewHolder.citysView.setText(item.getCity().getCityName());
			//切换城市
			citysViewHolder.citysView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// The city is changed by its name string and the screen is then closed, so the
					// adapter's context must be an Activity.
					BasicInfoCookie.getInstance().changeCity(item.getCity().getCityName());
					((Activity) getContext()).finish();
				}
			});
		}

		return convertView;
	}

	private static class LetterViewHolder {
		private TextView pinYinView;// 首字母

		public LetterViewHolder(View view) {
			pinYinView = (TextView) view.findViewById(R.id.first_pinyin);
		}
	}

	private static class CitysViewHolder {
		private TextView citysView;// 城市

		public CitysViewHolder(View view) {
			citysView = (TextView) view.findViewById(R.id.city);
		}
	}

}
