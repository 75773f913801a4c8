/*
 * Decodes photo files at reduced size and turns them upright according to their EXIF orientation
 * tag. adjustThePhotoOrientation reads the tag, decodes through decodeFile with
 * FileDecoder.MAX_PHOTO_HEIGHT, and then rotates a copy.
 */
package com.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * Decodes src scaled down by a power of two so that its height stays within maxHeight.
	 */
	public static Bitmap decodeFile(File src, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass fills outHeight without allocating any pixels.
		BitmapFactory.decodeFile(src.getAbsolutePath(), options);
		int sampleSize = 1;
		// Doubles until the height fits: 3000 against a maxHeight of 1000 tries 2 (1500), then
		// settles on 4 (750).
		while (options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(src.getAbsolutePath(), options);
	}

	/**
	 * 根据EXIF信息旋转图片。Returns null when the photo carries no orientation.
	 */
	public static Bitmap adjustThePhotoOrientation(File src) throws IOException {
		ExifInterface exif = new ExifInterface(src.getAbsolutePath());
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		int degree;
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			degree = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		default:
			// Any other value, including ORIENTATION_UNDEFINED for a missing tag, returns null
			// before any decoding.
			return null;
		}
		Bitmap bitmap = decodeFile(src, FileDecoder.MAX_PHOTO_HEIGHT);
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can hand back the source itself, so the decoded bitmap is recycled only
		// when a new one was made.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
