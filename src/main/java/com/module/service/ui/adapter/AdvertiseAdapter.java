/*
 * Feeds a ViewPager one fragment per image URL. refresh swaps in a new URL list, and each page
 * loads its image from the URL in its arguments.
 */
package com.module.service.ui.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 广告图片，一页一张。
 */
public class AdvertiseAdapter extends FragmentStatePagerAdapter {
	private List<String> imageUrls = new ArrayList<String>();

	public AdvertiseAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	public void refresh(List<String> imageUrls) {
		// Copied, so later changes to the caller's list do not reach the pager until the next
		// refresh.
		this.imageUrls = new ArrayList<String>(imageUrls);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		args.putString("url", imageUrls.get(position));
		// The URL travels in the arguments, so a page the FragmentManager recreates from saved
		// state still finds it. A subclass can return another page from newPage, read from the
		// same "url" key.
		Fragment fragment = newPage();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	protected Fragment newPage() {
		return new AdvertFragment();
	}

	/**
	 * 每次refresh都重建页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public static class AdvertFragment extends BaseFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			UniImageLoader.displayImage(getArguments().getString("url"), imageView);
			return imageView;
		}
	}
}
