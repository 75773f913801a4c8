/*
 * Binds activities to rows of a more-activities list that show a poster, a theme, a city, a time
 * and a status label. Tapping a row opens the activity detail screen by the item's activity id.
 * Row views are reused through a ViewHolder kept in the view tag.
 */
package com.module.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.base.ui.act.BaseActionDetailActivity;
import com.pb.base.BaseCMDStub;

import java.util.List;

/**
 * @desc 更多活动
 */
public class BaseMoreActionAdapter extends AlanYanBaseAdapter<BaseCMDStub.BaseActivity> {

    public BaseMoreActionAdapter(List<BaseCMDStub.BaseActivity> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BaseCMDStub.BaseActivity item = getItem(position);

        ViewHolder viewsHolder;
        // Inflates and tags a row only when nothing is being recycled.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_more_action_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        UniImageLoader.displayImage(item.getPosterUrl(), viewsHolder.actionImage);
        // Text is set straight from the getters with no null fallback.
        viewsHolder.actionNameView.setText(item.getTheme());
        viewsHolder.actionAreaView.setText(item.getActivityCityName());
        viewsHolder.actionTimeView.setText(item.getActivityTime());
        // Only the exact string "0" shows "报名结束". Any other value, including "1", null or "2",
        // shows "报名中".
        if("0".equals(item.getActivityStatus()))
            viewsHolder.actionStatusView.setText("报名结束");
        else
            viewsHolder.actionStatusView.setText("报名中");

        // The listener is rebound on each bind so that a recycled row opens the activity now shown
        // in it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActionDetailActivity.startActivity(item.getActivityId(), getContext());
            }
        });
        return convertView;
    }

    /**
     * Caches the row's five child views once per inflated row.
     */
    private static class ViewHolder {
        private ImageView actionImage;
        private TextView actionNameView;
        private TextView actionAreaView;
        private TextView actionTimeView;
        private TextView actionStatusView;

        public ViewHolder(View view) {
            actionImage = (ImageView)view.findViewById(R.id.action_image);
            actionNameView = (TextView)view.findViewById(R.id.action_name);
            actionAreaView = (TextView)view.findViewById(R.id.action_area);
            actionTimeView = (TextView)view.findViewById(R.id.action_time);
            actionStatusView = (TextView)view.findViewById(R.id.action_status);

        }
    }
}
