/*
 * First-run gate: when UserCookieSharePreference reports the app was opened before, it jumps
 * straight to MainActivity; otherwise it shows the welcome ViewPager backed by
 * WelcomePagerAdapter.
 */
package com.module.login;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;

public class WelcomePagerActivity extends BaseActivity {

	private ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!UserCookieSharePreference.getIsFirst()) {
			finish();
			startActivity(MainActivity.class);
		}else{
		setContentView(R.layout.act_welcome);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
		}
	}
}
