/*
 * Maps an upload reply's uploadedFiles array to UploadedFiles items.
 */
package com.module.group;

import java.util.List;

/**
 * 文件上传结果(json)
 */
public class UploadResult {

	private List<UploadedFiles> uploadedFiles;

	public List<UploadedFiles> getUploadedFiles() {
		return uploadedFiles;
	}
}
