/*
 * Serializable value for one image: its uri, an optional thumbnail path, the server file id and a
 * selected flag.
 */
package com.module.pickphoto;

import java.io.Serializable;

/**
 * 一张图片。uri为"file://"加路径；imageId是上传后服务器给的文件id。
 */
public class PhotoSelectBean implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String uri;
	private String thumbnailPath;
	private String imageId;
	private boolean isSelected;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
