/*
 * Shows one image full screen with a position label, built from two string arguments that
 * newInstance stores and onCreate reads back. onCreateView loads the image through UniImageLoader,
 * showing a progress bar while it loads and hiding it on success or failure. A static list shared
 * by every instance records which URIs have already been shown, so the fade-in runs only on the
 * first display of each URI in the process. Tapping the image closes the host activity.
 */
package com.module.pickphoto;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alanyan.utils.DisplayUtils;
import com.common.ui.BaseFragment;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageDetailFragment extends BaseFragment {
	
	String mImageUri;
	/**
	 * Label text shown verbatim, such as "3/8"; it is never parsed.
	 */
	String currentPos;
	TextView tvCount;
	ImageView mImageView;
	ProgressBar loadingBar;
	
	/**
	 * Use this factory so the URI and label travel in the arguments bundle, which the framework
	 * keeps when the fragment is recreated.
	 */
	public static ImageDetailFragment newInstance(String imageUri,String currentPos) {
		final ImageDetailFragment f = new ImageDetailFragment();
		
		final Bundle args = new Bundle();
		args.putString("image_uri", imageUri);
		args.putString("currentPos", currentPos);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the URI is empty and the label falls back to "1/1".
		mImageUri = getArguments() != null ? getArguments().getString("image_uri") : "";
		currentPos= getArguments() != null ? getArguments().getString("currentPos") : "1/1";
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.circle_fragment_image_detail, container, false);
		mImageView = (ImageView) v.findViewById(R.id.imageView);
		tvCount=(TextView)v.findViewById(R.id.id_iv_count);
		tvCount.setText(currentPos);
		loadingBar = (ProgressBar) v.findViewById(R.id.progressBar);
		// Caps the view at the size returned by the display helper, using index 1 as the max
		// height and index 0 as the max width.
		mImageView.setMaxHeight(DisplayUtils.getScreenWidthAndHeight(getActivity())[1]);
		mImageView.setMaxWidth(DisplayUtils.getScreenWidthAndHeight(getActivity())[0]);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		UniImageLoader.displayImage(mImageUri,
				mImageView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);

						loadingBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A null bitmap changes nothing, so the progress bar keeps its current
						// state.
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								displayedImages.add(imageUri);
							}
							imageView.setImageBitmap(loadedImage);
							loadingBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);

						loadingBar.setVisibility(View.GONE);
					}
				});
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Static, so one record is shared by all instances for the life of the process.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
}
