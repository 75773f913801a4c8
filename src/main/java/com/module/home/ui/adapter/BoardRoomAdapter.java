/*
 * Binds each meeting-room record to a row of the room list and sends a tap on the row's reserve
 * button to the reservation screen for that room. getView reuses a recycled row when the list
 * gives one. It reads the child views through a ViewHolder kept in the row's tag, then fills the
 * image, name, price, capacity and configuration from the record.
 */
package com.module.home.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.module.service.utils.StringFormatUtils;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.home.ui.act.BoardRoomReserveActivity;
import com.pb.base.BaseCMDStub;

import java.util.List;

/**
 * 会议室的适配器
 * 
 * @className BoardRoomAdapter
 * 
 */
public class BoardRoomAdapter extends AlanYanBaseAdapter<BaseCMDStub.BaseRoomTo> {

	public BoardRoomAdapter(List<BaseCMDStub.BaseRoomTo> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseCMDStub.BaseRoomTo item = getItem(position);
		ViewHolder viewsHolder;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder is stored as the tag. A recycled row already carries its holder, so findViewById
		// runs only once per row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_boardroom_item, null);
			viewsHolder = new ViewHolder(convertView);
			convertView.setTag(viewsHolder);
		} else {
			viewsHolder = (ViewHolder) convertView.getTag();
		}
		UniImageLoader.displayImage(item.getImageUrl(), viewsHolder.roomImage);
		viewsHolder.roomNameView.setText(item.getRoomName());
		viewsHolder.roomPriceView
				.setText(StringFormatUtils.getFormatedDoubleString(item
						.getRoomPrice()) + "元/半小时");
		viewsHolder.roomPeopleView.setText(item.getRoomPeopleNum() + "人");
		viewsHolder.roomConfigView.setText(item.getRoomConfigName());
		// The listener is set on every bind, not only when the row is inflated, so that a recycled
		// row reserves the room it shows now and not the one it showed before.
		viewsHolder.reserveView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The room id is turned into a Long with Long.valueOf for the reservation screen,
				// and getContext() supplies the context that starts it.
				BoardRoomReserveActivity.startActivity(Long.valueOf(item.getRoomId()),
						getContext());
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView roomNameView;
		private TextView roomPriceView;
		private TextView roomPeopleView;
		private TextView roomConfigView;
		private ImageView roomImage;
		private TextView reserveView;

		public ViewHolder(View view) {
			roomNameView = (TextView) view.findViewById(R.id.room_name);
			roomPriceView = (TextView) view.findViewById(R.id.room_price);
			roomPeopleView = (TextView) view.findViewById(R.id.hold);
			roomConfigView = (TextView) view.findViewById(R.id.configure);
			roomImage = (ImageView) view.findViewById(R.id.boardroom_image);
			reserveView = (TextView) view.findViewById(R.id.reserve);
		}
	}
}
