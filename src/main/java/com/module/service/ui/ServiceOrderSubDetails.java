/*
 * Shows the product, area, address values, invoice fields, remark and count of one order from a
 * ViewOrderResp handed over whole through the intent by startActivity. Nothing is fetched here, so
 * the screen shows exactly the data held by the screen that opened it.
 */
package com.module.service.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.pb.oservice.OServiceCustBody.Content;
import com.pb.oservice.OServiceCustBody.ViewOrderResp;

public class ServiceOrderSubDetails extends BaseActivity {

	private ViewOrderResp resp;
	private TextView productNameView, productPriceView, productProcedureView, countView;
	private TextView productNameDetailView, locationView, addressView, remarkView, billView;
	private ImageView iconView;

	public static void startActivity(ViewOrderResp resp, Context from) {
		Intent intent = new Intent(from, ServiceOrderSubDetails.class);
		// The response goes in as a Serializable extra under "resp", which must match the key
		// onCreate reads back.
		intent.putExtra("resp", resp);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_act_order_sub_detail);
		findViewById(R.id.id_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.id_title)).setText("订单信息");

		resp = (ViewOrderResp) getIntent().getSerializableExtra("resp");

		productNameView = (TextView) findViewById(R.id.product_name);
		productPriceView = (TextView) findViewById(R.id.product_price);
		productProcedureView = (TextView) findViewById(R.id.product_statu);

		productNameDetailView = (TextView) findViewById(R.id.product_name_detail);
		locationView = (TextView) findViewById(R.id.location);// 市区
		addressView = (TextView) findViewById(R.id.address);// 详细地址
		remarkView = (TextView) findViewById(R.id.remark);// 备注
		countView = (TextView) findViewById(R.id.count);// 数量
		iconView = (ImageView) findViewById(R.id.product_image);

		billView = (TextView) findViewById(R.id.bill);

		productNameView.setText(resp.getOrder().getProd().getProduct().getName());
		// The raw product price is concatenated without formatting, unlike the formatted order
		// money on the details screen.
		productPriceView.setText("￥" + resp.getOrder().getProd().getProduct().getPrice() + "");
		productProcedureView.setText(resp.getOrder().getOrder().getProcedureName());

		productNameDetailView.setText(resp.getOrder().getProd().getProduct().getName());
		locationView.setText(resp.getOrder().getInfo().getOrderAreaName());
		// The fixed invoice label is always written, even when the title and content are empty.
		billView.setText("纸质发票 " + resp.getElse().getBillTitle() + " " + resp.getElse().getBillContent());// 发票类型
		remarkView.setText(resp.getElse().getRemark());//备注
		String contentValues = "";
		// Each value gets a leading comma and the first character is then dropped, so "A" and "B"
		// give ",A,B" and then "A,B"; an empty list leaves "", and a single empty value leaves ","
		// because its length is only 1.
		for (Content content : resp.getOrder().getContentList()) {
			contentValues += ("," + content.getValue());
		}
		if (contentValues.length() > 1) {
			contentValues = contentValues.substring(1);
		}
		addressView.setText(contentValues);
		countView.setText(resp.getOrder().getProd().getProdNum() + "");
		UniImageLoader.displayImage(resp.getOrder().getProd().getProduct().getImg(), iconView);
	}
}
