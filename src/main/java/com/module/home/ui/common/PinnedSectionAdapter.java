/*
 * Shows a list of CkbItem entries as a sectioned list with three row kinds, chosen by each item's
 * type: pinned letter headers, city rows and base rows. getItemViewType feeds getView, which
 * inflates a holder for that kind and keeps it in the row's tag, so a recycled row is rebound
 * without looking up its views again. isItemViewTypePinned tells the pinned-section list that only
 * letter headers stick to the top. Tapping a base row stores that base as the current one in the
 * shared BasicInfoCookie singleton and finishes the hosting activity, so the context passed in
 * must be an Activity.
 */
package com.module.home.ui.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.module.BasicInfoCookie;
import com.module.CKBase;
import com.module.home.bean.CkbItem;
import com.pb.base.BaseCMDStub;

import java.util.List;

public class PinnedSectionAdapter extends AlanYanBaseAdapter<CkbItem> implements PinnedSectionListView.PinnedSectionListAdapter {

    public PinnedSectionAdapter(List<CkbItem> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The view type picks the layout and holder class for this row. ListView recycles rows
        // separately for each getItemViewType value, so a non-null convertView here was built for
        // the same branch and its tag cast holds.
        final int viewType = getItemViewType(position);
        final CkbItem item = getItem(position);

        if (viewType == CkbItem.LETTERS) {
            LetterViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_pinnedsection_list_title_item, null);
                holder = new LetterViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (LetterViewHolder) convertView.getTag();
            }
            // A null first-letter value is shown as empty text rather than passed to setText.
            holder.pinYinView.setText(item.getCityFirstPinYin() == null ? "" : item.getCityFirstPinYin());
        } else if (viewType == CkbItem.CITIES) {
            CitysViewHolder holder;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.view_pinnedsection_list_title_citys_item,null);
                holder = new CitysViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (CitysViewHolder) convertView.getTag();
            }
            holder.citysView.setText(item.getCity().getCityName());
        }else{
            BaseViewHolder holder;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.view_pinnedsection_list_item,null);
                holder = new BaseViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (BaseViewHolder) convertView.getTag();
            }
            holder.baseNameView.setText(item.getBase().getBaseName());
            holder.baseAddressView.setText(item.getBase().getBaseAddress());
            // A new listener is set on every bind because the row may be recycled for another
            // base. The final item captured here belongs to this position, not to whichever item
            // the row showed before.
            holder.baseContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasicInfoCookie.getInstance().setCurrentCKbase(new CKBase(item.getBase()));
                    ((Activity)getContext()).finish();
                }
            });
            holder.baseContainer.setTag(position);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Three matches the three branches of getView: letters, cities, and the fallback base row.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == CkbItem.LETTERS;
    }

    private static class LetterViewHolder{

        private TextView pinYinView;

        public LetterViewHolder(View view){
            pinYinView = (TextView) view.findViewById(R.id.first_pinyin);
        }
    }

    private static class CitysViewHolder{
        private TextView citysView;
        public CitysViewHolder(View view) {
            citysView = (TextView) view.findViewById(R.id.city);
        }
    }
    private static class BaseViewHolder {
        private TextView baseNameView;
        private TextView baseAddressView;
        private RelativeLayout baseContainer;
        public BaseViewHolder(View view) {
            baseNameView = (TextView) view.findViewById(R.id.base_name);
            baseAddressView = (TextView) view.findViewById(R.id.base_address);
            baseContainer = (RelativeLayout) view.findViewById(R.id.base_container);
        }
    }

    public interface BaseInfoClickListener{
        public void infoClick(BaseCMDStub.CityBaseInfoTo baseInfo);
    }

}
