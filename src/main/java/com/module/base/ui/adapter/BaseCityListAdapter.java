/*
 * Lists city codes by name. Tapping a row passes the city's id and name to the listener given to
 * the constructor, and that caller decides what happens next. Row views are reused through a
 * ViewHolder kept in the view tag.
 */
package com.module.base.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

public class BaseCityListAdapter extends AlanYanBaseAdapter<BaseCMDStub.BaseCodeTo> {
    /**
     * Called on every row tap. It is never null-checked, so a null listener throws on the first
     * tap.
     */
    private CityInfoClickListener cityInfoClickListener;

    public interface CityInfoClickListener {
        public void infoClick(long id, String name);
    }

    public BaseCityListAdapter(ArrayList<BaseCMDStub.BaseCodeTo> data, Activity context, CityInfoClickListener cityInfoClickListener) {
        super(data, context);
        this.cityInfoClickListener = cityInfoClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BaseCMDStub.BaseCodeTo item = getItem(position);

        ViewHolder viewsHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_chance_city_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }

        // The name is set with no null fallback, so the display depends on what getCityName
        // returns.
        viewsHolder.cityNameView.setText(item.getCityName());

        // The listener is rebound on each bind so that the captured item matches the row's current
        // position after recycling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityInfoClickListener.infoClick(item.getCityId(), item.getCityName());
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private TextView cityNameView;

        public ViewHolder(View view) {
            cityNameView = (TextView)view.findViewById(R.id.city_name);
        }
    }
}
