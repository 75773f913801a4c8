/*
 * Reuses the full payment success screen with a different message. The text is set after
 * super.onCreate, which loads the layout holding that view.
 */
package com.module.service.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.solvinia.chuangkebang.R;

/**
 * 服务订单定金支付成功, 尾款在订单详情中支付
 */
public class ServiceOrderPartSuccessActivity extends ServiceOrderSuccessActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.message)).setText("定金支付成功，尾款可在订单详情中支付");
	}
}
