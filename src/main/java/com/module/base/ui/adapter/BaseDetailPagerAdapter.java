package com.module.base.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.ui.BaseFragment;
import com.common.utils.UniImageLoader;
import com.module.base.ui.act.BaseIntroActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 基地图片，一页一张。点图片打开基地介绍(BaseIntroActivity)，介绍内容随refresh传入。
 */
public class BaseDetailPagerAdapter extends FragmentStatePagerAdapter {
	private List<String> imageUrls = new ArrayList<String>();
	private String baseContent;

	public BaseDetailPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void refresh(List<String> imageUrls, String baseContent) {
		this.imageUrls = new ArrayList<String>(imageUrls);
		this.baseContent = baseContent;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		args.putString("url", imageUrls.get(position));
		args.putString("baseContent", baseContent);
		Fragment fragment = new ImageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	/**
	 * 每次refresh都重建页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public static class ImageFragment extends BaseFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			UniImageLoader.displayImage(getArguments().getString("url"), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseIntroActivity.startActivity(getArguments().getString("baseContent"), getActivity());
				}
			});
			return imageView;
		}
	}
}
