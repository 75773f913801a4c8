package com.module.service.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

/**
 * 服务订单定金支付成功, 尾款在订单详情中支付
 */
public class ServiceOrderPartSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_act_order_success);
		((TextView) findViewById(R.id.message)).setText("定金支付成功，尾款可在订单详情中支付");

		findViewById(R.id.order_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ServiceMyOrderListActivity.class);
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
