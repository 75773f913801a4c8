/*
 * Android list adapter for activity sign-up entries, showing each person's avatar, full name and
 * sign-up date in one row. Views are inflated once per recycled row and cached in a holder kept as
 * the view's tag.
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

public class SignupAdapter extends AlanYanBaseAdapter<BaseCMDStub.ActivitySignUp> {

	public SignupAdapter(List<BaseCMDStub.ActivitySignUp> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseCMDStub.ActivitySignUp item = getItem(position);
		
		ViewHolder viewsHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_sign_up_item, null);
			viewsHolder = new ViewHolder(convertView);
			convertView.setTag(viewsHolder);
		} else {
			viewsHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar is drawn as a circle, with the default avatar drawable as the placeholder for
		// the image view.
		UniImageLoader.displayImageAsCircle(item.getFaceLogo(), R.drawable.ic_default_avatar, viewsHolder.signUpImage);
		viewsHolder.signUpNameView.setText(item.getFullName());
		viewsHolder.signUpTimeView.setText(item.getSignUpDate());
		return convertView;
	}

	/**
	 * Caches the row's three child views so rebinding a recycled row does not search the layout
	 * again.
	 */
	private static class ViewHolder {
		private ImageView signUpImage;
		private TextView signUpNameView;
		private TextView signUpTimeView;
		
		public ViewHolder(View view) {
			signUpImage = (ImageView) view.findViewById(R.id.image_1);
			signUpNameView = (TextView) view.findViewById(R.id.sign_up_name);
			signUpTimeView = (TextView) view.findViewById(R.id.sign_up_time);
		}
	}
}
