/*
 * Lists industry code-value pairs, showing each pair's key. Tapping a row passes the value and key
 * to the listener given to the constructor. The rows reuse the city item layout and its city_name
 * text view, held through a ViewHolder in the view tag.
 */
package com.module.base.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.pb.base.BaseCMDStub;

import java.util.List;

public class ChanceIndustryAdapter extends AlanYanBaseAdapter<BaseCMDStub.CodeValueTo> {

    public interface  IndustryClickListener {
        public void infoClick(String id, String key);
    }

    /**
     * Called on every row tap with no null check, so a null listener throws on the first tap.
     */
    private IndustryClickListener industryClickListener;

    public ChanceIndustryAdapter(List<BaseCMDStub.CodeValueTo> data, Activity context, IndustryClickListener industryClickListener) {
        super(data, context);
        this.industryClickListener = industryClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BaseCMDStub.CodeValueTo item = getItem(position);

        ViewHolder viewsHolder;
        if (convertView == null) {
            // Inflates the same layout as the city list, which is why the holder looks up
            // city_name.
            convertView = mInflater.inflate(R.layout.view_chance_city_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        viewsHolder.industryNameView.setText(item.getKey());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The value is passed as the id and the key as the name. For example, a pair
                    // with key "A" and value "7" calls infoClick("7", "A").
                    industryClickListener.infoClick(item.getVal(), item.getKey());
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private TextView industryNameView;

        public ViewHolder(View view) {
            industryNameView = (TextView)view.findViewById(R.id.city_name);
        }
    }
}
