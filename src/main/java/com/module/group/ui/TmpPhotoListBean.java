/*
 * Serializable holder for the post screen's photo list, so the list can go into a saved-state
 * Bundle and be restored after recreation.
 */
package com.module.group.ui;

import com.module.group.adapter.PostWavePhotoBean;

import java.io.Serializable;
import java.util.List;

public class TmpPhotoListBean implements Serializable{
	private static final long serialVersionUID = 1L;

	List<PostWavePhotoBean> photoBeans;

	public List<PostWavePhotoBean> getPhotoBeans() {
		return photoBeans;
	}

	public void setPhotoBeans(List<PostWavePhotoBean> photoBeans) {
		this.photoBeans = photoBeans;
	}
	
	
}
