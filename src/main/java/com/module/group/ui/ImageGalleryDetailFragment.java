/*
 * Shows one gallery image full screen, with a loading spinner, a position label such as 2/5 and a
 * back control. The URI and label come from the arguments set in newInstance and are read in
 * onCreate. onCreateView builds the views, loads the image through UniImageLoader and wires the
 * handlers. Tapping the image or back finishes the hosting activity, and the more control asks
 * before saving the shown bitmap as a JPEG file and broadcasting a media scan for it.
 */
package com.module.group.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alanyan.utils.DisplayUtils;
import com.common.MyApplication;
import com.common.ui.dialog.NormalDialog;
import com.common.utils.FileUtil;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageGalleryDetailFragment extends Fragment {
	String mImageUri;
	ImageView mImageView;
	ProgressBar loadingBar;
	TextView tvCount;
	/**
	 * Shared by every instance in the process and synchronized, so the fade-in runs only the first
	 * time a given URI is shown, whichever page shows it.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	String currentPos;

	/**
	 * @param currentPos  1/6
	 */
	public static ImageGalleryDetailFragment newInstance(String imageUri, String currentPos) {
		final ImageGalleryDetailFragment f = new ImageGalleryDetailFragment();
		final Bundle args = new Bundle();
		args.putString("image_uri", imageUri);
		args.putString("currentPos", currentPos);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the URI is empty and the label defaults to 1/1.
		mImageUri = getArguments() != null ? getArguments().getString("image_uri") : "";
		currentPos = getArguments() != null ? getArguments().getString("currentPos") : "1/1";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.gallery_fragment_image_detail, container, false);
		
		v.findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		mImageView = (ImageView) v.findViewById(R.id.imageView);
		tvCount = (TextView) v.findViewById(R.id.id_iv_count);
		tvCount.setText(currentPos);
		loadingBar = (ProgressBar) v.findViewById(R.id.progressBar);
		// Caps the image at the screen size; index 1 of the returned pair is used as the height
		// and index 0 as the width.
		mImageView.setMaxHeight(DisplayUtils.getScreenWidthAndHeight(getActivity())[1]);
		mImageView.setMaxWidth(DisplayUtils.getScreenWidthAndHeight(getActivity())[0]);
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		v.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				NormalDialog d = new NormalDialog(getActivity(), "是否保存到本地?", "确定", "取消", new NormalDialog.OnDialogClickListener() {
					
					@Override
					public void onConfirmClick() {
						// Saves whatever bitmap the view holds at the moment of confirming, under
						// a name made unique by the time in milliseconds.
						BitmapDrawable bd = (BitmapDrawable) mImageView.getDrawable();
						File file = FileUtil.createFileInDefaultPath("img_"+System.currentTimeMillis()+".jpg");
						
						FileUtil.saveBitmap(bd.getBitmap(), file);

						// let the media scanner pick up the saved image
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(file);
						intent.setData(uri);
						getActivity()
								.sendBroadcast(intent);
						
						Toast.makeText(MyApplication.getApp(), "保存成功", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onCancelClick() {
					}
				});
				
				d.show();
			}
		});

		UniImageLoader.displayImage(mImageUri, mImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A null bitmap leaves the spinner and the view unchanged.
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// On the first sighting of this URI the image fades in over 500 ms and the URI
					// is recorded; later displays set the bitmap without animation.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
					imageView.setImageBitmap(loadedImage);
					loadingBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On failure only the spinner is hidden; the view keeps whatever it showed.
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
}
