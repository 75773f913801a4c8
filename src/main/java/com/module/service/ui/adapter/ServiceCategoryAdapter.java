/*
 * Shows categories as rows with a name and an image, and marks one row as selected by showing its
 * left divider. The marked index starts at 0, so the first row is marked until setCheckedPosition
 * picks another one.
 */
package com.module.service.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.pb.oservice.OServiceCustBody.Ctgy;

import java.util.List;

/**
 * @details 分类 的 adapter
 */
public class ServiceCategoryAdapter extends AlanYanBaseAdapter<Ctgy>{

	/**
	 * Index of the marked row; it is not checked against the list size, so a value outside the
	 * list marks no row.
	 */
	private int checkedPosition = 0;
	
	public ServiceCategoryAdapter(List<Ctgy> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Ctgy item = getItem(position);
		ViewsHolder holder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_item_category, null);
			holder = new ViewsHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewsHolder) convertView.getTag();
		}
		
		holder.nameView.setText(item.getCtgyName());
		UniImageLoader.displayImage(item.getCtgyImg(), holder.iconView);
		
		// Both branches set the visibility, so a reused row that was marked before loses its
		// divider.
		if (checkedPosition == position) {
			holder.leftDivider.setVisibility(View.VISIBLE);
		}
		else {
			holder.leftDivider.setVisibility(View.GONE);
		}

		
		return convertView;
	}
	
	private class ViewsHolder {
		TextView nameView;
		ImageView iconView;
		View leftDivider;
		
		public ViewsHolder(View view){
			nameView = (TextView) view.findViewById(R.id.category_name);
			iconView = (ImageView) view.findViewById(R.id.category_image);
			leftDivider = view.findViewById(R.id.left_divider);
		}
	}
	
	/**
	 * notifyDataSetChanged redraws the visible rows, so the old row hides its divider and the new
	 * one shows it.
	 */
	public void setCheckedPosition(int position){
		this.checkedPosition = position;
		this.notifyDataSetChanged();
	}
	

}
