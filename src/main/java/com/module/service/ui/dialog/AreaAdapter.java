/*
 * The mark is kept as a position, not an item, and getView colors each row from it. A tap only has
 * to store the position and refresh.
 */
package com.module.service.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.pb.oservice.OServiceCustBody.Area;

import java.util.List;

/**
 * 地区选择的一列. 点击一行即选中它(文字变绿)并通知listener
 */
public class AreaAdapter extends AlanYanBaseAdapter<Area> {
	/**
	 * Called without a null check, so it must not be null.
	 */
	private PickAreaListener listener;
	/**
	 * Nothing is marked until a row is tapped.
	 */
	private int checkedPosition = -1;

	public AreaAdapter(List<Area> data, Context context, PickAreaListener listener) {
		super(data, context);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Area item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_view_area_item, null);
		}
		TextView nameView = (TextView) convertView;
		nameView.setText(item.getName());
		nameView.setTextColor(getContext().getResources().getColor(
				position == checkedPosition ? R.color.common_main_color_green : R.color.common_text_black));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedPosition = position;
				// Redraws first, then notifies. This class never resets the mark, so with new data
				// it stays on the same index.
				notifyDataSetChanged();
				listener.onPickArea(item);
			}
		});
		return convertView;
	}

	public interface PickAreaListener {
		public void onPickArea(Area area);
	}
}
