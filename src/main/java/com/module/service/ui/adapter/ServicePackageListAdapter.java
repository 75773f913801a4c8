/*
 * Lists package products with name, description, formatted price and image. Tapping a row opens
 * the product detail screen for that product's seq and uuid, in the store currently kept in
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
import com.module.service.utils.StringFormatUtils;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.service.ui.ServiceProductDetailActivity;
import com.pb.oservice.OServiceCustBody.Product;

import java.util.List;

/**
 * Each row is one Product, drawn with the package item layout.
 */
public class ServicePackageListAdapter extends AlanYanBaseAdapter<Product>{

	public ServicePackageListAdapter(List<Product> data, Context context) {
		super(data, context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product product = getItem(position);
		ViewHolder viewsHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_view_package_item, null);
			viewsHolder = new ViewHolder(convertView);
			convertView.setTag(viewsHolder);
		}
		else {
			viewsHolder = (ViewHolder)convertView.getTag();
		}
		
		// Name and description are set as given, with none of the null-to-empty guards used by the
		// product lists.
		viewsHolder.nameView.setText(product.getName());
		viewsHolder.introView.setText(product.getDesc());
		// The price goes through StringFormatUtils, unlike the hot product list, which prints the
		// raw value.
		viewsHolder.priceView.setText("￥" + StringFormatUtils.getFormatedDoubleString(product.getPrice()));
		
		UniImageLoader.displayImage(product.getImg(), viewsHolder.serverImage);
		
		// Set again on each bind so a reused row opens the product it now shows.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store id is read at tap time, so it reflects the store chosen when the row
				// is pressed.
				String storeUuid = UserCookie.getInstance().getServiceStoreUuid();
				ServiceProductDetailActivity.startActivity(getContext(), product.getSeq(), product.getUuId(),storeUuid);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Static, so holders keep no reference to the adapter; the image id comes from the
	 * com.alanyan.ui R class.
	 */
	private static class ViewHolder {
		private TextView nameView;
		private ImageView serverImage;
		private TextView introView;
		private TextView priceView;
		
		public ViewHolder(View view){
			nameView = (TextView) view.findViewById(R.id.name);
			serverImage = (ImageView) view.findViewById(com.alanyan.ui.R.id.image);
			introView = (TextView) view.findViewById(R.id.intro);
			priceView = (TextView) view.findViewById(R.id.price);
		}
	}
}
