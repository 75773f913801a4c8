/*
 * Lists categories with a name and an image. Tapping a row opens the category screen with that
 * category's id and name.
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
import com.module.service.ui.ServiceCategoryActivity;
import com.pb.oservice.OServiceCustBody.Ctgy;

import java.util.List;

/**
 * 查看更多的 Adapter
 */
public class ServiceMoreListAdapter extends AlanYanBaseAdapter<Ctgy>{

	public ServiceMoreListAdapter(List<Ctgy> data, Context context) {
		super(data, context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Ctgy category = getItem(position);
		ViewHolder viewsHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_view_more_item, null);
			viewsHolder = new ViewHolder(convertView);
			convertView.setTag(viewsHolder);
		}
		else {
			viewsHolder = (ViewHolder)convertView.getTag();
		}
		
		viewsHolder.nameView.setText(category.getCtgyName());
		UniImageLoader.displayImage(category.getCtgyImg(), viewsHolder.serverImage);
		// Replaced on every bind so a reused row opens its current category; category is final for
		// use inside the handler.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceCategoryActivity.startActivity(getContext(), category.getCtgyId(), category.getCtgyName());
			}
		});
		return convertView;
	}
	
	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {
		private TextView nameView;
		private ImageView serverImage;
		private TextView introView;
		
		public ViewHolder(View view){
			nameView = (TextView) view.findViewById(R.id.name);
			// This id comes from the com.alanyan.ui library's R class, while the other ids come
			// from the app's R.
			serverImage = (ImageView) view.findViewById(com.alanyan.ui.R.id.image);
			introView = (TextView) view.findViewById(R.id.intro);
		}
	}
}
