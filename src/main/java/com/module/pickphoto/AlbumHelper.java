/*
 * Keeps one shared instance that caches the album list from its last query. init must supply a
 * context before the first getImagesBucketList call. getTotalCount reports the image count of the
 * last query, or 0 before any query.
 */
package com.module.pickphoto;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从MediaStore读设备上的图片，按相册(bucket)分组，每个相册内按修改时间从旧到新。
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	private Context context;
	private List<PhotoAlbumBean> bucketList;
	private int totalCount;

	public static AlbumHelper getInstance() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * refresh为false且已经读过时返回上次的结果
	 */
	public List<PhotoAlbumBean> getImagesBucketList(boolean refresh) {
		if (!refresh && bucketList != null) {
			return bucketList;
		}
		// A LinkedHashMap keyed by bucket id keeps albums in the order their oldest image appears.
		// Example: images A in bucket x, B in y and C in x, in date order, give album x with A and
		// C, album y with B, and a total of 3.
		Map<String, PhotoAlbumBean> buckets = new LinkedHashMap<String, PhotoAlbumBean>();
		totalCount = 0;
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, MediaStore.Images.Media.DATE_MODIFIED);
		// A null cursor leaves an empty list, which is still cached.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PhotoAlbumBean album = buckets.get(cursor.getString(1));
				if (album == null) {
					album = new PhotoAlbumBean();
					album.setAlbumName(cursor.getString(2));
					album.setImageList(new ArrayList<PhotoSelectBean>());
					buckets.put(cursor.getString(1), album);
				}
				PhotoSelectBean bean = new PhotoSelectBean();
				bean.setUri("file://" + cursor.getString(0));
				album.getImageList().add(bean);
				album.imageNum++;
				totalCount++;
			}
			cursor.close();
		}
		bucketList = new ArrayList<PhotoAlbumBean>(buckets.values());
		return bucketList;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
