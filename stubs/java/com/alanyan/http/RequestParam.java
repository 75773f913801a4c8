// Stands in for the original developer's helper library (com.alanyan), which is served nowhere.
package com.alanyan.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：字符串参数和文件参数，有文件时以 multipart 发送。
 */
public class RequestParam {

	final Map<String, String> params = new LinkedHashMap<String, String>();
	final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		files.put(key, file);
	}
}
