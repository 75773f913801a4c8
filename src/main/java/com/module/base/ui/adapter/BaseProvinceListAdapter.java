/*
 * Lists provinces by name. Tapping a row opens the city-change screen for a result and hands it
 * that province's city codes. Row views are reused through a ViewHolder kept in the view tag.
 */
package com.module.base.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.module.base.ui.act.BaseChangeCityActivity;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;
import java.util.List;

public class BaseProvinceListAdapter extends AlanYanBaseAdapter<BaseCMDStub.ProvinceBaseCode> {

    public BaseProvinceListAdapter(List<BaseCMDStub.ProvinceBaseCode> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BaseCMDStub.ProvinceBaseCode item = getItem(position);

        ViewHolder viewsHolder;
        // Inflates and tags a row only when none is offered for recycling.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_chance_province_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }

        viewsHolder.provinceNameView.setText(item.getProvinceName());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ArrayList constructor copies the province's city list into a new list for
                // the city screen. getContext must be an Activity, or the cast throws when a row
                // is tapped. The result is delivered back to that Activity.
                BaseChangeCityActivity.startChangeCitysActivityForResult(new ArrayList<>(item.getBaseCodeListList()), (Activity)getContext());
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private TextView provinceNameView;

        public ViewHolder(View view) {
            provinceNameView = (TextView)view.findViewById(R.id.province_name);
        }
    }
}
