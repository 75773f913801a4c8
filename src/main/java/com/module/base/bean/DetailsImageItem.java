/*
 * Plain holder pairing an image id with its image URL, set through the constructor or the setters.
 */
package com.module.base.bean;

public class DetailsImageItem {
	
	/**
	 * id   long  图片ID
	 */
	private long baseImgId;
	/**
	 * imgUrl
	 */
	private String baseImgUrl;

	public long getBaseImgId() {
		return baseImgId;
	}

	public void setBaseImgId(long baseImgId) {
		this.baseImgId = baseImgId;
	}

	public String getBaseImgUrl() {
		return baseImgUrl;
	}

	public void setBaseImgUrl(String baseImgUrl) {
		this.baseImgUrl = baseImgUrl;
	}
	
	/**
	 * This is the only constructor, so both the id and the URL must be given when an item is
	 * created.
	 */
	public DetailsImageItem (long baseImgId,String baseImgUrl) {
		this.baseImgId = baseImgId;
		this.baseImgUrl = baseImgUrl;
	}

}
