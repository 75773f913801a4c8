package com.common.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileUtil {

	private static final String DEFAULT_DIR = "chuangkebang";

	/**
	 * A file of that name in the app's folder on external storage. The file itself is not
	 * created; null when the folder cannot be made.
	 */
	public static File createFileInDefaultPath(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), DEFAULT_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, fileName);
	}

	public static boolean exists(File file) {
		return file != null && file.exists();
	}

	public static boolean delete(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * 保存为JPEG
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file) {
		if (bitmap == null || file == null) {
			return false;
		}
		try {
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
