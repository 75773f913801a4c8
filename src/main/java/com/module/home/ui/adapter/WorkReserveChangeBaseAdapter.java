/*
 * Builds the base picker for a workstation reservation as a pinned-section list of letter headers,
 * city rows and base rows, and only base rows react to taps. Each CkbItem's type chooses the
 * layout and holder in getView, and headers are the pinned type. A tapped base is reported as its
 * id and name to the BaseInfoClickListener given to the constructor.
 */
package com.module.home.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.module.home.bean.CkbItem;
import com.module.home.ui.common.PinnedSectionListView;

import java.util.List;

/**
 * 选择工位的base选择
 * 
 * @className WorkReserveChangeBaseAdapter
 * 
 */
public class WorkReserveChangeBaseAdapter extends AlanYanBaseAdapter<CkbItem>
		implements PinnedSectionListView.PinnedSectionListAdapter {

	public WorkReserveChangeBaseAdapter(List<CkbItem> data, Context context,
			BaseInfoClickListener baseInfoClickListener) {
		super(data, context);
		// This listener receives every base tap, and it is the only way a tap leaves this adapter.
		this.baseInfoClickListener = baseInfoClickListener;
	}

	@Override
	public int getViewTypeCount() {
		// There are three types, so CkbItem.getType() must return 0, 1 or 2. Each type gets its
		// own recycle pool, which is why the holder casts in getView hold.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == CkbItem.LETTERS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int itemViewType = getItemViewType(position);
		final CkbItem item = getItem(position);
		// 首字母
		if (itemViewType == CkbItem.LETTERS) {
			LetterViewHolder letterViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.view_pinnedsection_list_title_item, null);
				letterViewHolder = new LetterViewHolder(convertView);
				convertView.setTag(letterViewHolder);
			} else {
				letterViewHolder = (LetterViewHolder) convertView.getTag();
			}
			letterViewHolder.pinYinView.setText(item.getCityFirstPinYin() == null ? ""
					: item.getCityFirstPinYin());
		}
		// 城市
		else if (itemViewType == CkbItem.CITIES) {
			// City rows get no click listener, so tapping one does nothing here.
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
		}
		// bases
		else {
			// Every item that is neither LETTERS nor CITIES is treated as a base, so its getBase()
			// must not be null.
			BaseViewHolder baseViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.view_pinnedsection_list_item, null);
				baseViewHolder = new BaseViewHolder(convertView);
				convertView.setTag(baseViewHolder);
			} else {
				baseViewHolder = (BaseViewHolder) convertView.getTag();
			}
			baseViewHolder.baseNameView.setText(item.getBase().getBaseName());
			baseViewHolder.baseAddressView.setText(item.getBase()
					.getBaseAddress());
			// The listener goes on the container, not on the whole row. It is rebound on each bind
			// so that a recycled row reports the base it shows now.
			baseViewHolder.baseContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					baseInfoClickListener.infoClick(item.getBase().getBaseId(),item.getBase().getBaseName());
				}
			});
			// The container's tag holds the row position, which is separate from the row view's
			// own tag that holds the holder.
			baseViewHolder.baseContainer.setTag(position);
		}

		return convertView;
	}

	// 首字母
	private static class LetterViewHolder {
		private TextView pinYinView;

		public LetterViewHolder(View view) {
			pinYinView = (TextView) view.findViewById(R.id.first_pinyin);
		}
	}

	// 城市
	private static class CitysViewHolder {
		private TextView citysView;

		public CitysViewHolder(View view) {
			citysView = (TextView) view.findViewById(R.id.city);
		}
	}

	// 基地
	private static class BaseViewHolder {
		private TextView baseNameView;
		private TextView baseAddressView;
		private RelativeLayout baseContainer;

		public BaseViewHolder(View view) {
			baseNameView = (TextView) view.findViewById(R.id.base_name);
			baseAddressView = (TextView) view.findViewById(R.id.base_address);
			baseContainer = (RelativeLayout) view.findViewById(R.id.base_container);
		}
	}

	/**
	 * Set once in the constructor and read by the click handler of every base row.
	 */
	private BaseInfoClickListener baseInfoClickListener;

	/**
	 * Receives the id and name of the tapped base, both as strings taken from the item's base.
	 */
	public interface BaseInfoClickListener {
		public void infoClick(String baseId, String baseName);
	}

}
