/*
 * Binds meeting room booking orders to list rows showing the room name, a relative date text, the
 * base name, the use date, the price and the remark. Tapping a row opens the order detail screen
 * for that order's apply id. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.module.me.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.module.me.ui.act.MeetingRoomOrderDetailActivity;
import com.pb.me.MeBody;

import java.util.List;

public class MeetingRoomOrderListAdapter extends AlanYanBaseAdapter<MeBody.BaseRoomApplyOrderTo> {

    public MeetingRoomOrderListAdapter(List<MeBody.BaseRoomApplyOrderTo> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MeBody.BaseRoomApplyOrderTo item = getItem(position);
        ViewHolder viewsHolder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder attached.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.me_view_meeting_room_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        viewsHolder.roomNameView.setText(item.getRoomName());
        // roomDateView shows the server's relative text from getFewDaysAgo; the absolute date goes
        // to roomUseDateView below.
        viewsHolder.roomDateView.setText(item.getFewDaysAgo());

        viewsHolder.baseNameView.setText(item.getBaseName());
        viewsHolder.roomUseDateView.setText(item.getUseDate());
        // String concatenation turns the price into text after the currency sign; a price of 200,
        // for example, is shown as "￥200".
        viewsHolder.roomPriceView.setText("￥" + item.getApplyPrice());
        viewsHolder.roomRemarkView.setText(item.getApplyRemark());

        // The listener is replaced on every bind, so a recycled row opens the order it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingRoomOrderDetailActivity.startActivity(item.getApplyId(), getContext());
            }
        });
        return convertView;
    }

    /**
     * Caches the six text views of one row.
     */
    private static class ViewHolder {

        private TextView roomNameView;
        private TextView roomDateView;

        private TextView baseNameView;
        private TextView roomUseDateView;
        private TextView roomPriceView;
        private TextView roomRemarkView;

        public ViewHolder(View view) {
            roomNameView = (TextView) view.findViewById(R.id.room_name);
            roomDateView = (TextView) view.findViewById(R.id.room_date);
            baseNameView = (TextView) view.findViewById(R.id.base_name);
            roomUseDateView = (TextView) view.findViewById(R.id.room_use_time);
            roomPriceView = (TextView) view.findViewById(R.id.room_price);
            roomRemarkView = (TextView) view.findViewById(R.id.remark);
        }
    }
}
