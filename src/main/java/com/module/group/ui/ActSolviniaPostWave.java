/*
 * Hosts a single PostWaveFragment in the shared fragment-container layout and passes it the "id"
 * string extra from the launching intent.
 */
package com.module.group.ui;

import android.os.Bundle;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

public class ActSolviniaPostWave extends BaseActivity {
	private PostWaveFragment postWaveFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
		
		//要显示哪个Fragment
		if (savedInstanceState == null && postWaveFragment == null) {
			// This is skipped when state is restored, because the fragment manager re-adds the
			// fragment it already held.
			postWaveFragment = PostWaveFragment.newInstance(getIntent().getStringExtra("id"));
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, postWaveFragment).commit();
		}
	}

}
