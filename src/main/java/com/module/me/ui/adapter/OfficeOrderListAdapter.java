/*
 * Binds office station booking orders to list rows showing the base name, a relative date, the use
 * date, the station style with a head count, the service line and a review status coloured by
 * result. Tapping a row opens the order detail screen for that order's apply id. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.module.me.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.module.me.ui.act.OfficeOrderDetailActivity;
import com.pb.me.MeBody;

import java.util.List;

public class OfficeOrderListAdapter extends AlanYanBaseAdapter<MeBody.BaseStationApplyOrderTo> {

    public OfficeOrderListAdapter(List<MeBody.BaseStationApplyOrderTo> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MeBody.BaseStationApplyOrderTo item = getItem(position);
        ViewHolder viewsHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.me_view_office_order_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        viewsHolder.officeNameView.setText(item.getBaseName());
        viewsHolder.officeDateView.setText(item.getFewDaysAgo());
        viewsHolder.officeUseDateView.setText(item.getUseDate());
        // Joins the style and the count with a comma and two spaces; a style X with 3 applicants
        // shows "X,  3人".
        viewsHolder.officeTypeView.setText(item.getStationStyle() + ", " + " " + item.getApplyNum() + "人");
        // Puts the 客服 label in front of the service line number.
        viewsHolder.officeServiceLineView.setText("客服: "+item.getServiceLine());
        // "-1" gives red 不通过, "0" gives yellow 审核中 and "1" gives green 通过. Any other status leaves
        // the text and colour as they were, so a recycled row keeps the status of the row it last
        // showed.
        if ("-1".equals(item.getApplyStatus())) {
            viewsHolder.officeStateView.setText("不通过");
            viewsHolder.officeStateView.setTextColor(getContext().getResources().getColor(R.color.common_main_color_red));
        } else if (  "0".equals(item.getApplyStatus())){
            viewsHolder.officeStateView.setText("审核中");
            viewsHolder.officeStateView.setTextColor(getContext().getResources().getColor(R.color.common_main_color_yellow));
        } else if (  "1".equals(item.getApplyStatus())){
            viewsHolder.officeStateView.setText("通过");
            // The green colour comes from the com.alanyan.ui resources, while red and yellow come
            // from the app's own R.
            viewsHolder.officeStateView.setTextColor(getContext().getResources().getColor(com.alanyan.ui.R.color.common_main_color_green));
        }
        // The listener is replaced on every bind, so a recycled row opens the order it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfficeOrderDetailActivity.startActivity(item.getApplyId(), getContext());
            }
        });
        return convertView;
    }

    /**
     * Caches the six text views of one row; officeServiceLineView is bound to the office_phone id.
     */
    private static class ViewHolder {

        private TextView officeNameView;
        private TextView officeDateView;
        private TextView officeUseDateView;
        private TextView officeTypeView;
        private TextView officeStateView;
        private TextView officeServiceLineView;

        public ViewHolder(View view) {
            officeNameView = (TextView) view.findViewById(R.id.office_name);
            officeDateView = (TextView) view.findViewById(R.id.office_date);
            officeUseDateView = (TextView) view.findViewById(R.id.office_use_time);
            officeTypeView = (TextView) view.findViewById(R.id.office_type);
            officeStateView = (TextView) view.findViewById(R.id.office_state);
            officeServiceLineView = (TextView) view.findViewById(R.id.office_phone);
        }
    }
}
