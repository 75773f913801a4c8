/*
 * Lists hot products with image, name, description and a starting price, and opens the product
 * detail screen for a row when it is tapped. The store id passed to that screen comes from
 * UserCookie.
 */
package com.module.service.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.service.ui.ServiceProductDetailActivity;
import com.pb.oservice.OServiceCustBody.Product;

import java.util.List;

/**
 * @details 热门商品的 adapter
 */
public class ServiceHotProductListAdapter extends AlanYanBaseAdapter<Product> {

	public ServiceHotProductListAdapter(List<Product> data, Context context) {
		super(data, context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product item = getItem(position);
		ViewsHolder holder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_item_hot_product, null);
			holder = new ViewsHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewsHolder) convertView.getTag();
		}
		
		// A null name or description is shown as empty text rather than passed to setText.
		holder.nameView.setText(item.getName() == null ? "" : item.getName());
		holder.contentView.setText(item.getDesc() == null ? "" : item.getDesc());
		// The price goes through String.valueOf with no formatting, unlike the package and order
		// lists, and is wrapped in a currency sign and a "from" suffix.
		holder.priceView.setText("￥" + String.valueOf(item.getPrice()) + "起");

		UniImageLoader.displayImage(item.getImg(), holder.iconView);
		
		// The listener is set again on each bind, so a reused row opens the product it now shows;
		// item is final so the handler can use it.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store id is read when the row is tapped, not when it is bound, so a store
				// change after drawing is still picked up.
				String storeUuid = UserCookie.getInstance().getServiceStoreUuid();
				ServiceProductDetailActivity.startActivity(getContext(), item.getSeq(), item.getUuId(),storeUuid);
			}
		});
		
		return convertView;
	}

	private class ViewsHolder {
		ImageView iconView;
		TextView nameView;
		TextView contentView;
		TextView priceView;
		
		public ViewsHolder(View view){
			iconView = (ImageView) view.findViewById(R.id.product_image);
			nameView = (TextView) view.findViewById(R.id.product_name);
			contentView = (TextView) view.findViewById(R.id.product_content);
			priceView = (TextView) view.findViewById(R.id.product_price);
		}
	}

}
