// Stand-in for the UMeng share SDK (an installed WeChat, as the OpenSDK stand-in plays): keeps what is shared.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	private final String mUrl;
	private final Bitmap mBitmap;

	public UMImage(Context context, String url) {
		mUrl = url;
		mBitmap = null;
	}

	public UMImage(Context context, Bitmap bitmap) {
		mUrl = null;
		mBitmap = bitmap;
	}

	public String getUrl() {
		return mUrl;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
