/*
 * Sends every image display through the shared Universal Image Loader instance with one set of
 * caching options, plus circle-cropped variants. The singleton must be initialised first, which
 * MyApplication.onCreate does.
 */
package com.common.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * ImageLoader的统一入口，图片缓存在内存和磁盘。uri可以是http地址或file://路径。
 */
public class UniImageLoader {

	/**
	 * Shared base options. The circle variants copy them with cloneFrom so the caching flags carry
	 * over.
	 */
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static void displayImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView, OPTIONS);
	}

	public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, OPTIONS, listener);
	}

	/**
	 * 圆形显示，加载中、失败或uri为空时显示defaultResId
	 */
	public static void displayImageAsCircle(String uri, int defaultResId, ImageView imageView) {
		// Builds a new options object on each call because the placeholder resource differs from
		// caller to caller.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(OPTIONS)
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
				.displayer(new CircleBitmapDisplayer()).build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	/**
	 * Without a default resource, no placeholder is set for the loading, failure or empty-uri
	 * states.
	 */
	public static void displayImageAsCircle(String uri, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(OPTIONS)
				.displayer(new CircleBitmapDisplayer()).build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
