/*
 * Binds bond-girl records to list rows that show an image, a name, a position and a remark. Row
 * views are reused through a ViewHolder kept in the view tag, and the adapter sets no click
 * handling on rows.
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
import com.pb.base.BaseCMDStub;

import java.util.List;

public class BaseBondGirlAdapter extends AlanYanBaseAdapter<BaseCMDStub.BaseBondGirl> {

    public BaseBondGirlAdapter(List<BaseCMDStub.BaseBondGirl> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BaseCMDStub.BaseBondGirl baseGirl = getItem(position);

        ViewHolder viewsHolder;
        // Inflates and tags a new row only when none is offered for recycling, then reads the
        // holder back from the tag on later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_base_girl_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        // Each null text field maps to empty text so a recycled row is cleared of the prior
        // record's values.
        viewsHolder.girlNameView.setText(baseGirl.getBondgirlName() == null ? "" : baseGirl.getBondgirlName());
        viewsHolder.girlPositionView.setText(baseGirl.getBondgirlPosition() == null ? "" :baseGirl.getBondgirlPosition());
        viewsHolder.girlRemarkView.setText(baseGirl.getBondgirlRemark() == null ? "" :baseGirl.getBondgirlRemark());

        // The current record's image URL is requested on every bind, so a recycled row's ImageView
        // is pointed at the new record's image.
        UniImageLoader.displayImage(baseGirl.getBondgirlImageUrl(), viewsHolder.girlImage);
        return convertView;
    }

    /**
     * Holds the four child views looked up once when the row is inflated.
     */
    private static class ViewHolder {
        private ImageView girlImage;
        private TextView girlNameView;
        private TextView girlPositionView;
        private TextView girlRemarkView;

        public ViewHolder(View view) {
            girlImage = (ImageView)view.findViewById(R.id.girl_image);
            girlNameView = (TextView)view.findViewById(R.id.girl_name);
            girlPositionView = (TextView)view.findViewById(R.id.girl_position);
            girlRemarkView = (TextView)view.findViewById(R.id.girl_remark);

        }
    }
}
