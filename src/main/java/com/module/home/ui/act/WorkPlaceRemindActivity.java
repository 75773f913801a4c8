/*
 * Shows a reminder screen with two ways out: the back button only closes it, while tapping the
 * apply area opens the member description screen and then closes this one.
 */
package com.module.home.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.ycmember.YcMemberDescActivity;

public class WorkPlaceRemindActivity extends BaseActivity{
	
	
	private RelativeLayout applyContainer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_act_remind_yc);
		applyContainer = (RelativeLayout) findViewById(R.id.apply_container);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		applyContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(YcMemberDescActivity.class);
				// Finishing after the start takes this reminder off the back stack, so going back
				// from the description screen skips it.
				finish();
			}
		});
	}
}
