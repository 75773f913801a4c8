/*
 * Holds one album: its name, its photos, a photo count kept apart in the public imageNum field,
 * and whether the album is marked selected; Serializable with a fixed version id.
 */
package com.module.pickphoto;

import java.io.Serializable;
import java.util.List;

/**
 * 相册实体类
 */
public class PhotoAlbumBean implements Serializable {
	
	/**
	 * Fixed, so serialized copies stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 相册名
	 */
	private String albumName;
	
	/**
	 * 相册包含的图片集合
	 */
	private List<PhotoSelectBean> imageList;
	
	/**
	 * 相册包含的图片数量
	 */
	public int imageNum = 0;
	
	/**
	 * 相册是否被选中打开
	 */
	private boolean isSelected;

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public List<PhotoSelectBean> getImageList() {
		return imageList;
	}

	public void setImageList(List<PhotoSelectBean> imageList) {
		this.imageList = imageList;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
