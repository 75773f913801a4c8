/*
 * Binds products to rows that show a name and a formatted price, with no image and no click
 * handling. Row views are reused through a ViewHolder kept in the view tag.
 */
package com.module.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.module.service.utils.StringFormatUtils;
import com.solvinia.chuangkebang.R;
import com.pb.base.BaseCMDStub;

import java.util.List;

public class BaseProductAdapter extends AlanYanBaseAdapter<BaseCMDStub.BaseProduct> {

    public BaseProductAdapter(List<BaseCMDStub.BaseProduct> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BaseCMDStub.BaseProduct product = getItem(position);

        ViewHolder viewsHolder;
        // Inflates and tags a row only when none is offered for recycling.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_base_product_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        // A null name becomes empty text so a recycled row does not keep the previous product's
        // name.
        viewsHolder.productNameView.setText(product.getProductName() == null ? "" : product.getProductName());
        // The price is passed through StringFormatUtils.getFormatedFloatString before it is shown,
        // so the display format is set by that helper.
        viewsHolder.productPriceView.setText(StringFormatUtils.getFormatedFloatString(product.getProductPrice()));
        return convertView;
    }

    private static class ViewHolder {
        private TextView productNameView;
        private TextView productPriceView;

        public ViewHolder(View view) {
            productNameView = (TextView)view.findViewById(R.id.product_name);
            productPriceView = (TextView)view.findViewById(R.id.product_price);
        }
    }
}
