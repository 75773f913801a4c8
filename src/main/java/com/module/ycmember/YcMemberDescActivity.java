package com.module.ycmember;

import android.os.Bundle;
import android.view.View;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

/**
 * 优创会员说明，申请入会进入ApplyYcMemberActivity。
 */
public class YcMemberDescActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_yc_member_desc);
		findViewById(R.id.apply_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ApplyYcMemberActivity.class);
				finish();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
