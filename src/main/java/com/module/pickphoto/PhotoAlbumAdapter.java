/*
 * Binds a list of albums to grid cells, each showing the album's name, its imageNum followed by
 * "张", a check box mirroring the album's selected flag, and the first image as a cover. Rows are
 * recycled through a ViewHolder kept in the view tag. The adapter holds the caller's list itself
 * rather than a copy, so changes to that list show once the grid is redrawn.
 */
package com.module.pickphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.utils.ListUtils;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter {
	
	private static final String LOG_TAG = PhotoAlbumAdapter.class
			.getSimpleName();
	
	private Context mContext;
	private List<PhotoAlbumBean> dataList;
	private static DisplayImageOptions options;
	
	public PhotoAlbumAdapter(Context context, List<PhotoAlbumBean> list) {
		mContext = context;
		dataList = list;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero cells, so nothing is drawn.
		return ListUtils.isEmpty(dataList) ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here; callers index their own album list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder mHolder;
		if(null == convertView){
			mHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.common_view_photo_album_gridview_item, null);
			mHolder.ivPhotoThumbnail = (ImageView)convertView.findViewById(R.id.iv_thumbnail);
			mHolder.tvAlbumName = (TextView)convertView.findViewById(R.id.tv_album_name);
			mHolder.tvAlbumImgCount = (TextView)convertView.findViewById(R.id.tv_album_img_count);
			mHolder.cbAlbumChecked = (CheckBox)convertView.findViewById(R.id.cb_album_checked);
			convertView.setTag(mHolder);
		}
		else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		PhotoAlbumBean albumBean = dataList.get(position);
		// Every bind resets the box and both texts, since a recycled cell still holds the last
		// album's values.
		mHolder.cbAlbumChecked.setChecked(albumBean.isSelected());
		mHolder.tvAlbumImgCount.setText(albumBean.imageNum + "张");
		mHolder.tvAlbumName.setText(albumBean.getAlbumName());
		
		
		if(!ListUtils.isEmpty(albumBean.getImageList())){
			String sourcePath = albumBean.getImageList().get(0).getUri();
			UniImageLoader.displayImage(sourcePath, mHolder.ivPhotoThumbnail);
		}
		else{
			// Clears the cover so a recycled cell does not keep the previous album's thumbnail.
			mHolder.ivPhotoThumbnail.setImageBitmap(null);
			Log.e(LOG_TAG, "no images in bucket " + albumBean.getAlbumName());
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView ivPhotoThumbnail;
		TextView tvAlbumName;
		TextView tvAlbumImgCount;
		CheckBox cbAlbumChecked;
	}
	
	/**
	 * Fades an image in the first time its URI finishes loading, tracked in a static list shared
	 * by all instances, then sets the bitmap.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				imageView.setImageBitmap(loadedImage);
			}
		}
	}
	
}
