/*
 * Binds each area to a row that shows its area name; taps are handled by the list's owner.
 */
package com.module.pickarea;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.pb.oshop.StoreBody;

import java.util.List;

/**
 * 省、市或区的名字列表，点击由PickAreaFragment处理
 */
public class PickAreaAdapter extends AlanYanBaseAdapter<StoreBody.Area> {

    public PickAreaAdapter(List<StoreBody.Area> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows reuse the city item layout, with the name in its city_name view. The text is
            // reset on each bind so recycled rows show the right area.
            convertView = mInflater.inflate(R.layout.view_chance_city_item, null);
        }
        ((TextView) convertView.findViewById(R.id.city_name)).setText(getItem(position).getAreaName());
        return convertView;
    }
}
