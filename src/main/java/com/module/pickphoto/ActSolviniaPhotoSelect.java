/*
 * Does the same as the plain photo select screen: it inflates the shared container layout and
 * places a new PhotoSelectFragment in it whenever the activity is created.
 */
package com.module.pickphoto;

import android.os.Bundle;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

public class ActSolviniaPhotoSelect extends BaseActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		
		PhotoSelectFragment selectFragment = new PhotoSelectFragment();
		getSupportFragmentManager()
			.beginTransaction()
				.replace(R.id.fragment_container, selectFragment).commit();
		
	}
	
}
