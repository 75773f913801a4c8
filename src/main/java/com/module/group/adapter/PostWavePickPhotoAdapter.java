/*
 * Backs a grid of picked photos for a post, mixing photo items (type 1) with an add entry and a
 * delete entry in one PostWavePhotoBean list. The constructor calls init, which appends the
 * entries to the given photos and computes a square cell size from the screen width. getView draws
 * each type and, in MODE_DELETE, shows a red badge on photos; tapping it removes that item,
 * refreshes the grid and calls back into the owning PostWaveFragment. getPhotoList and
 * getPhotoBeans return only the type 1 items.
 */
package com.module.group.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.alanyan.utils.DisplayUtils;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.group.ui.PostWaveFragment;
import com.module.pickphoto.PhotoSelectBean;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PostWavePickPhotoAdapter extends AlanYanBaseAdapter<PostWavePhotoBean> {
	
	public static int MODE_NORMAL = 1;
	public static int MODE_DELETE = 2;
	
	private PostWaveFragment postWaveFragment;
	/**
	 * Chosen at construction; getView compares it with MODE_DELETE and MODE_NORMAL to decide
	 * whether photos carry the delete badge.
	 */
	private int mode = MODE_NORMAL;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Side length in pixels of every square cell, set once in init and shared by all cells through
	 * layoutParams.
	 */
	private int pictureWidth;
	
	public PostWavePickPhotoAdapter(List<PostWavePhotoBean> data, Context context, int mode, PostWaveFragment postWaveFragment) {
		super(data, context);
		this.mode = mode;
		this.postWaveFragment = postWaveFragment;
		init();
	}
	
	public void init(){
		// type 3 is the "add image" entry, type 2 the "delete" entry
		if (getPhotoCount() < PostWaveFragment.MAX_PIC_COUNT){
			PostWavePhotoBean add = new PostWavePhotoBean();
			add.setType(3);
			getData().add(add);
		}

		if (getPhotoCount() > 0){
			PostWavePhotoBean delete = new PostWavePhotoBean();
			delete.setType(2);
			getData().add(delete);
		}
		
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int screenWidth = wm.getDefaultDisplay().getWidth();

		// four pictures per row
		pictureWidth = (int) ((screenWidth - 3.0f * DisplayUtils.convertDpToPixel(10.0f, getContext()) - DisplayUtils.convertDpToPixel(30.0f, getContext())) / 4.f);
		layoutParams = new RelativeLayout.LayoutParams(pictureWidth,pictureWidth);
	}
	
	/**
	 * Counts only type 1 items, so the add and delete entries never count toward the limit; null
	 * or empty data gives 0.
	 */
	public int getPhotoCount(){
		if (mData == null || mData.size() == 0)
			return 0;
		int count = 0;
		for(PostWavePhotoBean photoItem : mData){
			if (photoItem.getType() == 1){
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Never returns null: null or empty data gives a new empty list. The result is always a fresh
	 * list, so adding to or removing from it leaves the adapter's data as it was.
	 */
	public List<PhotoSelectBean> getPhotoList(){
		List<PhotoSelectBean> photoList;
		if (mData == null){
			photoList = new ArrayList<PhotoSelectBean>();
		} else if (mData.size() == 0){
			photoList = new ArrayList<PhotoSelectBean>();
		} else {
			photoList = new ArrayList<PhotoSelectBean>();
			for (PostWavePhotoBean photoItem : mData){
				if (photoItem.getType() == 1){
					photoList.add(photoItem.getPhoto());
				}
			}
		}
		return photoList;
	}
	
	/**
	 * Like getPhotoList, but returns the type 1 beans themselves rather than their
	 * PhotoSelectBean.
	 */
	public List<PostWavePhotoBean> getPhotoBeans(){
		List<PostWavePhotoBean> photoList;
		if (mData == null){
			photoList = new ArrayList<PostWavePhotoBean>();
		} else if (mData.size() == 0){
			photoList = new ArrayList<PostWavePhotoBean>();
		} else {
			photoList = new ArrayList<PostWavePhotoBean>();
			for (PostWavePhotoBean photoItem : mData){
				if (photoItem.getType() == 1){
					photoList.add(photoItem);
				}
			}
		}
		return photoList;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// item is only dereferenced in case 1, so the add and delete entries need no photo set.
		final PostWavePhotoBean itemWrapper = getItem(position);
		final PhotoSelectBean item = itemWrapper.getPhoto();
		
		ViewsHolder viewsHolder;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.circle_view_post_wave_pick_image,null);
			viewsHolder = new ViewsHolder();
			viewsHolder.photo = (ImageView)view.findViewById(R.id.photo);
			viewsHolder.deleteIcon = view.findViewById(R.id.delete_red);
			view.setTag(viewsHolder);
		} else {
			viewsHolder = (ViewsHolder)view.getTag();
		}
		
		// Size and CENTER_CROP are reset on every call because a recycled cell may have been an
		// add or delete entry, which switch to CENTER_INSIDE below.
		viewsHolder.photo.setLayoutParams(layoutParams);
		viewsHolder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		switch (itemWrapper.getType()) {
		case 1:
			UniImageLoader.displayImage("file://" + item.getUri(), viewsHolder.photo);
			if (mode == MODE_DELETE) {
				viewsHolder.deleteIcon.setVisibility(View.VISIBLE);
			} else if (mode == MODE_NORMAL) {
				viewsHolder.deleteIcon.setVisibility(View.GONE);
			}
			viewsHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured when this cell was bound, then redraws the
					// grid and tells the fragment a picture was deleted.
					getData().remove(position);
					notifyDataSetChanged();
					postWaveFragment.onDeletePicture();
				}
			});
			break;
		case 2:
			viewsHolder.photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			viewsHolder.photo.setImageResource(R.drawable.ic_delete_iamge);
			viewsHolder.deleteIcon.setVisibility(View.GONE);
			break;
		case 3:
			viewsHolder.photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			viewsHolder.photo.setImageResource(R.drawable.ic_add_image);
			viewsHolder.deleteIcon.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		return view;
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
	}

	private class ViewsHolder {
		ImageView photo;
		View deleteIcon;
	}

	public int getMode() {
		return mode;
	}
	
	/**
	 * Fades a bitmap in over 500 ms the first time its URI finishes loading, then sets it on the
	 * given ImageView; later loads of the same URI just set the bitmap.
	 */
	public static class ImageLoadListener extends SimpleImageLoadingListener {
		/**
		 * Shared by all listener instances and wrapped as synchronized, so callbacks from
		 * different loads can check and add URIs to it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		ImageView toDisplayImageView ;
		public ImageLoadListener(ImageView toDisplayImageView){
			this.toDisplayImageView = toDisplayImageView;
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the ImageView unchanged.
			if (loadedImage != null) {
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(toDisplayImageView, 500);
					displayedImages.add(imageUri);
				}
				this.toDisplayImageView.setImageBitmap(loadedImage);
			}
		}
	}
	
}
