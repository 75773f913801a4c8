/*
 * Binds each activity sign-up record to a list row showing its theme, city, date, image and a
 * sign-up status label, and opens the activity detail screen when the row is tapped. Rows are
 * recycled: the ViewHolder is stored in the view's tag, so the child views are looked up only when
 * a new row is inflated.
 */
package com.module.me.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.base.ui.act.BaseActionDetailActivity;
import com.pb.me.MeBody;

import java.util.List;

public class ActionOrderListAdapter extends AlanYanBaseAdapter<MeBody.MyBaseActivityTo> {

    /**
     * Shared by all rows and overwritten on every tap, so it holds only the id of the most
     * recently tapped activity.
     */
    private long activityId;

    public ActionOrderListAdapter(List<MeBody.MyBaseActivityTo> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MeBody.MyBaseActivityTo item = getItem(position);
        ViewHolder viewsHolder;
        // A null convertView means there is no recycled row to reuse, so a fresh one is inflated
        // and its holder attached.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.me_view_action_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        viewsHolder.actionNameView.setText(item.getActivityTheme());
        viewsHolder.actionCityNameView.setText(item.getCityName());
        viewsHolder.actionDateView.setText(item.getActivityDate());
        UniImageLoader.displayImage(item.getImageUrl(), viewsHolder.actionImage);
        // Only the status "0" shows 未成功; any other value, including an empty one, shows 已报名. The
        // literal comes first, so a null status falls to the else branch instead of throwing.
        if ("0".equals(item.getSignUpStatus())) {
            viewsHolder.signUpStatusView.setText("未成功");
        } else {
            viewsHolder.signUpStatusView.setText("已报名");
        }
        // The listener is replaced on every bind, so a recycled row opens the item it currently
        // shows rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id arrives as a string and is parsed only at tap time, so a non-numeric id
                // throws NumberFormatException when the row is tapped.
                activityId = Long.parseLong(item.getActivityId());
                BaseActionDetailActivity.startActivity(activityId, getContext());
            }
        });
        return convertView;
    }

    private static class ViewHolder {

        private ImageView actionImage;
        private TextView actionNameView;
        private TextView actionDateView;
        private TextView signUpStatusView;
        private TextView actionCityNameView;

        public ViewHolder(View view) {
            actionNameView = (TextView) view.findViewById(R.id.action_name);
            actionCityNameView = (TextView) view.findViewById(R.id.action_area);
            actionDateView = (TextView) view.findViewById(R.id.action_time);
            signUpStatusView = (TextView) view.findViewById(R.id.action_status);
            actionImage = (ImageView)view.findViewById(R.id.action_image);
        }
    }
}
