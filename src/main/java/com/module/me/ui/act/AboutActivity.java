/*
 * Shows the installed version name, read from the package manager for this app's own package, and
 * closes on back. If the lookup fails, the stack trace is printed and the version text keeps its
 * layout default.
 */
package com.module.me.ui.act;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

/**
 * 关于: 应用名称和当前版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_act_about);

		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version)).setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
