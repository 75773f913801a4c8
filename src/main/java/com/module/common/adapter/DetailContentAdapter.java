/*
 * Builds list rows for a details screen from DetailsItem entries, picking one of four layouts by
 * the item's integer type: 1 is a title, 2 an image, 3 text and 4 a divider. A newly inflated row
 * gets a holder stored as its tag, and a recycled row gets its holder back from that tag. Then the
 * item's value is bound. Title and text values pass through HtmlFormatUtil and Html.fromHtml,
 * image values go to UniImageLoader.displayImage, and dividers bind nothing.
 */
package com.module.common.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.common.bean.DetailsItem;
import com.module.common.bean.HtmlFormatUtil;

import java.util.List;

/**
 * 详情内容的adapter
 * 
 */
public class DetailContentAdapter extends  AlanYanBaseAdapter<DetailsItem> {
	
	
	public DetailContentAdapter(List<DetailsItem> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DetailsItem item = getItem(position);
		Object viewHolder = null;
		if(convertView == null){
			// The layout choice uses the same integer that getItemViewType reports, so the holder
			// created here always matches the cast made in the binding switch.
			switch (item.getTypeInt()) {
			case 1://title
				convertView = getInflater().inflate(R.layout.view_details_title, null);
				viewHolder = new ViewsHolderTitle(convertView);
				convertView.setTag(viewHolder);
				break;
			case 2://图片
				convertView = getInflater().inflate(R.layout.view_details_img, null);
				viewHolder = new ViewsHolderPicture(convertView);
				convertView.setTag(viewHolder);
				break;
			
			case 3://普通文本
				convertView = getInflater().inflate(R.layout.view_details_text, null);
				viewHolder = new ViewsHolderText(convertView);
				convertView.setTag(viewHolder);
				break;
			case 4:
				convertView = getInflater().inflate(R.layout.view_details_divider, null);
				viewHolder = new ViewsHolderDivider(convertView);
				convertView.setTag(viewHolder);
				break;
				
			default:
				break;

			}
		}else{
			// A recycled row reaching this position has the same view type, so its tag holds the
			// right holder class for the casts below.
			viewHolder = convertView.getTag();
		}
		switch (item.getTypeInt()) {
		case 1://title
			// An empty value skips binding, so a recycled row keeps the text it showed before.
			if(!TextUtils.isEmpty(item.getValue())){
				((ViewsHolderTitle)viewHolder).titleView.setText(Html.fromHtml(HtmlFormatUtil.getHtmlFormatedString(item.getValue())));
			}
			break;
		case 2://图片
			if(!TextUtils.isEmpty(item.getValue())){
				UniImageLoader.displayImage(item.getValue(), ((ViewsHolderPicture)viewHolder).imageView);
			}
			break;
		
		case 3://普通文本
			if(!TextUtils.isEmpty(item.getValue())){
				((ViewsHolderText)viewHolder).contentView.setText(Html.fromHtml(HtmlFormatUtil.getHtmlFormatedString(item.getValue())));
			}
			break;

		
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * The title and image ids come from the library's R class, while the text and divider ids come
	 * from the app's R class.
	 */
	private class ViewsHolderTitle{
		TextView titleView;
		public ViewsHolderTitle(View view){
			titleView = (TextView) view.findViewById(com.alanyan.ui.R.id.title);
		}
	}
	
	
	private class ViewsHolderPicture{
		ImageView imageView;
		public ViewsHolderPicture(View view){
			imageView = (ImageView) view.findViewById(com.alanyan.ui.R.id.image);
		}
	}
	private class ViewsHolderText{
		TextView contentView;
		public ViewsHolderText(View view){
			contentView = (TextView) view.findViewById(R.id.text);
		}
	}
	private class ViewsHolderDivider{
		View dividerView;
		public ViewsHolderDivider(View view){
			dividerView =  view.findViewById(R.id.divider);
		}
	}


	@Override
	public int getViewTypeCount() {
		// ListView needs every getItemViewType result to lie in 0 to count minus one. A count of 5
		// admits the type values 1 to 4, and slot 0 goes unused.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// The item's type integer doubles as the view type, so rows are only recycled among rows
		// with the same layout.
		return getItem(position).getTypeInt();
	}
}
