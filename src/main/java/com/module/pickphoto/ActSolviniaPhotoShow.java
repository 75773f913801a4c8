/*
 * Hosts PhotoShowFragment in a fragment container and passes key presses to it.
 */
package com.module.pickphoto;

import android.os.Bundle;
import android.view.KeyEvent;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

/**
 * 大图浏览和选择，内容在PhotoShowFragment。返回键先让fragment放好结果再关闭。
 */
public class ActSolviniaPhotoShow extends BaseActivity {

	private PhotoShowFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		// 重建时用恢复的fragment，它带着浏览中的选择和页
		if (savedInstanceState != null) {
			fragment = (PhotoShowFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			return;
		}
		fragment = new PhotoShowFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment sees each key first and its return value is ignored. The default handling
		// then runs, so for back the fragment acts before the activity closes.
		fragment.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
}
