/*
 * Collects an invoice title and content, and once both are non-empty returns them to the caller as
 * the "title" and "content" extras with RESULT_OK.
 */
package com.module.service.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

/**
 * 发票信息编辑
 */
public class ServiceCreateBillActivity extends BaseActivity {
	private EditText billTitleView, billContentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_act_create_bill);
		
		billTitleView = (EditText) findViewById(R.id.bill_title);
		billContentView = (EditText) findViewById(R.id.bill_content);
		
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is checked before the content, so only the first missing field is
				// reported; text is not trimmed, so a field holding only spaces passes.
				if(TextUtils.isEmpty(billTitleView.getText().toString())) {
					showShortToast("请填写发票抬头");
				} else if(TextUtils.isEmpty(billContentView.getText().toString())) {
					showShortToast("请填写发票内容");
				} else {
					Intent intent = new Intent();
					intent.putExtra("title", billTitleView.getText().toString());
					intent.putExtra("content", billContentView.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
	}
	
}
