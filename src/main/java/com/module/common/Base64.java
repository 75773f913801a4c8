/*
 * Reads a whole file into memory in 8 KB chunks and returns its Base64 text.
 */
package com.module.common;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件转Base64 (android.util.Base64, 不换行)
 */
public class Base64 {

	public static String encodeFromFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}
}
