/*
 * Pages through a list of image URIs with a ViewPager, one ImageGalleryDetailFragment per page.
 * newInstance stores the list and start index in the arguments, onCreateView reads them back and
 * installs the adapter, and the adapter builds each page with its URI and a one-based position
 * label.
 */
package com.module.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.ui.BaseFragment;
import com.solvinia.chuangkebang.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryFragment extends BaseFragment {
	
	private ViewPager viewPager;
	private List<String> imageUris;
	private int curIndex;
	
	public static ImageGalleryFragment newInstance(List<String> imageUris, int curIndex) {
		ImageGalleryFragment frag = new ImageGalleryFragment();
		Bundle args = new Bundle();
		// Copied into an ArrayList because the Bundle stores only that type, whatever List the
		// caller passes.
		args.putStringArrayList("image_uris", new ArrayList<String>(imageUris));
		args.putInt("current_index", curIndex);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gallery_image_fragment, null);
		imageUris = getArguments().getStringArrayList("image_uris");
		curIndex = getArguments().getInt("current_index");
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		viewPager.setAdapter(new ImagePagerAdapter(getChildFragmentManager()));
		// An index past the end is ignored, and the pager opens on the first image.
		if (curIndex < imageUris.size()) {
			viewPager.setCurrentItem(curIndex);
		}
		return view;
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position is zero-based and the label one-based: position 0 of 6 images gives "1/6".
			return ImageGalleryDetailFragment.newInstance(imageUris.get(position),
					String.valueOf(position+1) + "/" + String.valueOf(imageUris.size()));
		}

		@Override
		public int getCount() {
			return imageUris.size();
		}
	}
}
