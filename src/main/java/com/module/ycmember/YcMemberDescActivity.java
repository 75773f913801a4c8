/*
 * Shows the member description page in a WebView and leads on to the membership form: the apply
 * button replaces this screen with ApplyYcMemberActivity, and back just closes it.
 */
package com.module.ycmember;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.common.ui.BaseActivity;
import com.module.base.http.ActionHttpClient;
import com.solvinia.chuangkebang.R;

/**
 * 优创会员说明（网页），申请入会进入ApplyYcMemberActivity。
 */
public class YcMemberDescActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_yc_member_desc);
		((WebView) findViewById(R.id.webview)).loadUrl(ActionHttpClient.getYCMemberUrl());
		findViewById(R.id.apply_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ApplyYcMemberActivity.class);
				// Finishing after starting the form keeps this page off the back stack, so back
				// from the form does not land here again.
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
