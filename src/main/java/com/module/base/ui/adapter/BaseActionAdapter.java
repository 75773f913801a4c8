/*
 * Binds a list of base activities to list rows. Each row shows a poster, a theme, a city, a time
 * and a registration-status label. Tapping a row opens the activity detail screen for that item's
 * activity id. getView reuses row views through a ViewHolder stored in the view tag, so the layout
 * is inflated and its children are looked up once per row view. Later binds only reset the text,
 * the image and the click listener.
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

public class BaseActionAdapter extends AlanYanBaseAdapter<BaseCMDStub.BaseActivity> {

    public BaseActionAdapter(List<BaseCMDStub.BaseActivity> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BaseCMDStub.BaseActivity item = getItem(position);

        ViewHolder viewsHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and a
        // holder is attached as its tag. Otherwise the tag set in this branch is read back, which
        // works because every row of this adapter is created here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_base_action_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }

        // A null field becomes empty text, so a recycled row never keeps the previous item's value
        // in that view.
        viewsHolder.cityNameView.setText(item.getActivityCityName() == null ? "" : item.getActivityCityName());
        viewsHolder.timeView.setText(item.getActivityTime() == null ? "" : item.getActivityTime());
        viewsHolder.actionNameView.setText(item.getTheme() == null ? "" : item.getTheme());
        UniImageLoader.displayImage(item.getPosterUrl(), viewsHolder.actionImage);

        // Only the exact string "1" shows the "报名中" label. Any other value, including "0" or null,
        // shows "报名结束".
        if ("1".equals(item.getActivityStatus())) viewsHolder.statusView.setText("报名中");
        else viewsHolder.statusView.setText("报名结束");

        // The listener is replaced on every bind because the row may be recycled, and the
        // anonymous class captures the item at the current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActionDetailActivity.startActivity(item.getActivityId(), getContext());
            }
        });

        return convertView;
    }

    /**
     * Caches the row's five child views so that binds skip the findViewById lookups.
     */
    private static class ViewHolder {
        private ImageView actionImage;
        private TextView actionNameView;
        private TextView cityNameView;
        private TextView timeView;
        private TextView statusView;

        public ViewHolder(View view) {
            actionImage = (ImageView)view.findViewById(R.id.action_image);
            actionNameView = (TextView)view.findViewById(R.id.action_name);
            cityNameView = (TextView)view.findViewById(R.id.action_area);
            timeView = (TextView)view.findViewById(R.id.action_time);
            statusView = (TextView)view.findViewById(R.id.action_status);

        }
    }
}
