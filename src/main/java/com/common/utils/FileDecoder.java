/*
 * Writes photos to a destination file as JPEG at quality 75. The bitmap comes either from
 * BitmapUtil's orientation adjustment or, when that yields null, from a decode limited to a
 * maximum height.
 */
package com.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileDecoder {
	
	public static final int MAX_PHOTO_HEIGHT = 1080;
	
	/**把大图转换成合适的图片保存到本地
	 * @param src  源文件
	 */
	public static void decodeFile(File src, File dst,int maxheight) {
		try {
			Bitmap bitmap = BitmapUtil.decodeFile(src, maxheight);
			if (bitmap != null) {
				decodeFile(bitmap, dst);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void decodeFile(Bitmap bitmap,File dstFile){
		// The stream is closed by try-with-resources; the bitmap is recycled only after a
		// successful write, so callers must not use it afterward.
		try(OutputStream fOut = new FileOutputStream(dstFile)){
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
			fOut.flush();
			bitmap.recycle();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存到文件，并根据EXIF信息，调整图片角度
	 */
	public static void decodeSaveAndAdjustOrientation(File src , File dst) {
		// A null or missing source writes nothing.
		if (src != null && src.exists()) {
			try {
				Bitmap adjustedBitmap = BitmapUtil.adjustThePhotoOrientation(src);
				if (adjustedBitmap != null) {
					FileDecoder.decodeFile(adjustedBitmap, dst);
					adjustedBitmap.recycle();
				} else{
					FileDecoder.decodeFile(src , dst, MAX_PHOTO_HEIGHT);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	


}
