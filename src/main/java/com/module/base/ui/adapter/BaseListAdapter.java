/*
 * Binds bases to list rows that show an image, a name, a city, a district, an activity count and
 * up to three label views. Tapping a row opens the base detail screen with the item and its id.
 * The number of visible label views follows the size of the item's label list, capped at three.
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
import com.module.base.ui.act.BaseDetailActivity;
import com.pb.base.BaseCMDStub;

import java.util.List;

public class BaseListAdapter extends AlanYanBaseAdapter<BaseCMDStub.BaseTo> {

    public BaseListAdapter(List<BaseCMDStub.BaseTo> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BaseCMDStub.BaseTo baseItem = getItem(position);

        ViewHolder viewsHolder;
        // Inflates and tags a row once. Recycled rows hand back the holder through getTag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_base_list_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        UniImageLoader.displayImage(baseItem.getBaseImageUrl(), viewsHolder.baseImage);


        viewsHolder.baseNameView.setText(baseItem.getBaseName());
        viewsHolder.baseCityView.setText(baseItem.getCityName());
        viewsHolder.baseDistrictView.setText(baseItem.getDistrictName());
        // The count is turned into text before it is shown, so a count of 5 appears as "5".
        viewsHolder.baseActivityNumView.setText(String.valueOf(baseItem.getBaseActivityCnt()));
        // Every branch sets the visibility of all three label views, because a recycled row may
        // still show labels from its previous item. With one label, only the first view is shown
        // and given text.
        if(baseItem.getBaseLableArrList().size() == 1){
            viewsHolder.baseLabelView[0].setVisibility(View.VISIBLE);
            viewsHolder.baseLabelView[1].setVisibility(View.GONE);
            viewsHolder.baseLabelView[2].setVisibility(View.GONE);
            for(int i=0; i<1; i++) {
                viewsHolder.baseLabelView[i].setText(baseItem.getBaseLableArrList().get(i).getBaseLableName());
            }
        } else if(baseItem.getBaseLableArrList().size() == 2){
            viewsHolder.baseLabelView[0].setVisibility(View.VISIBLE);
            viewsHolder.baseLabelView[1].setVisibility(View.VISIBLE);
            viewsHolder.baseLabelView[2].setVisibility(View.GONE);
            for(int i=0; i<2; i++) {
                viewsHolder.baseLabelView[i].setText(baseItem.getBaseLableArrList().get(i).getBaseLableName());
            }
        } else if(baseItem.getBaseLableArrList().size() == 0){
            viewsHolder.baseLabelView[0].setVisibility(View.GONE);
            viewsHolder.baseLabelView[1].setVisibility(View.GONE);
            viewsHolder.baseLabelView[2].setVisibility(View.GONE);
        }else{
            viewsHolder.baseLabelView[0].setVisibility(View.VISIBLE);
            viewsHolder.baseLabelView[1].setVisibility(View.VISIBLE);
            viewsHolder.baseLabelView[2].setVisibility(View.VISIBLE);
            for(int i=0; i<3; i++){
                viewsHolder.baseLabelView[i].setText(baseItem.getBaseLableArrList().get(i).getBaseLableName());
            }
        }

        // Passes both the whole item and its id to the detail screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDetailActivity.startActivity(baseItem, baseItem.getBaseId(), getContext());

            }
        });
            return convertView;
    }

    private static class ViewHolder {
        private ImageView baseImage;
        private TextView baseNameView;
        private TextView baseActivityNumView;
        private TextView baseCityView;
        private TextView baseDistrictView;

        /**
         * Three fixed slots bound to laber_1 through laber_3. The branches above never index past
         * 2.
         */
        private TextView[] baseLabelView = new TextView[3];



        public ViewHolder(View view) {
            baseImage = (ImageView)view.findViewById(R.id.base_image);
            baseNameView = (TextView)view.findViewById(R.id.base_name);
            baseCityView = (TextView)view.findViewById(R.id.base_city);
            baseDistrictView = (TextView)view.findViewById(R.id.base_district);
            baseActivityNumView = (TextView)view.findViewById(R.id.activity_number);
            baseLabelView[0] = (TextView)view.findViewById(R.id.laber_1);
            baseLabelView[1] = (TextView)view.findViewById(R.id.laber_2);
            baseLabelView[2] = (TextView)view.findViewById(R.id.laber_3);
        }
    }
}
