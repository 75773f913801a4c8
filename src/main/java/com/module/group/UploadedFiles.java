/*
 * Holds the id of one uploaded file, read through getId.
 */
package com.module.group;

/**
 * 上传成功的文件, id为服务器上的文件ID
 */
public class UploadedFiles {

	private String id;

	public String getId() {
		return id;
	}
}
