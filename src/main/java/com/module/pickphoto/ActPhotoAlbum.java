/*
 * Shows the album screen: it inflates a shared single-container layout and puts a new
 * PhotoAlbumFragment into that container each time the activity is created.
 */
package com.module.pickphoto;

import android.os.Bundle;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

/**
 * 图片相册界面
 */
public class ActPhotoAlbum extends BaseActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		PhotoAlbumFragment fragment = new PhotoAlbumFragment();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.fragment_container, fragment).commit();
	}
	
	
	
}
