/*
 * Confirms a service order payment. Back closes it, and the order list button opens
 * ServiceMyOrderListActivity.
 */
package com.module.service.ui;

import android.os.Bundle;
import android.view.View;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

/**
 * 服务订单全额支付成功, 可查看我的订单
 */
public class ServiceOrderSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_act_order_success);

		findViewById(R.id.order_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ServiceMyOrderListActivity.class);
				// Finishing here keeps this confirmation off the back stack behind the order list.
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
