/*
 * Serializable grid-cell model that pairs a cell type with a selected photo, both changeable
 * through setters.
 */
package com.module.group.adapter;

import com.module.pickphoto.PhotoSelectBean;

import java.io.Serializable;

/**
 * 发帖图片格子的一项. type: 1图片, 2删除, 3添加; 新建的默认是图片
 */
public class PostWavePhotoBean implements Serializable {
	/**
	 * A fixed serialVersionUID stops the compatibility check from depending on a value the JVM
	 * computes from the class.
	 */
	private static final long serialVersionUID = 1L;

	private int type = 1;
	private PhotoSelectBean photo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public PhotoSelectBean getPhoto() {
		return photo;
	}

	public void setPhoto(PhotoSelectBean photo) {
		this.photo = photo;
	}
}
