/*
 * Lets the user choose whether an invoice is needed and pays for a pending application. The first
 * entry of the received price list supplies both the displayed price (its key) and the amount sent
 * (its value). pay() checks the invoice fields when billing is requested and sends the pay
 * request. On success it opens CashierActivity with the returned pay number and price, then
 * closes.
 */
package com.module.ycmember;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.payment.CashierActivity;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

public class YcMemberPayActivity extends BaseActivity implements
View.OnClickListener {

	private RadioButton alipayView;
	private RadioButton weixinPayView;
	private RadioButton needView;
	private RadioButton unNeedView;
	private TextView priceView;
	private EditText invoiceView;
	private EditText invoiceAddressView;

	private RelativeLayout invoiceContainer;
	private RelativeLayout payContainer;

	private long applyId;
	private ArrayList<BaseCMDStub.CodeValueTo> priceCodeListList;

	private String price;
	private String payPrice;
	private String invoiceTitle;
	private String invoiceAdd;
	private String isBilling;
	
	/**
	 * The extra keys written here must match the ones onCreate reads; the list travels as a
	 * Serializable extra.
	 */
	public static void startActivity(long applyId, ArrayList<BaseCMDStub.CodeValueTo> priceCodeListList,Context from){
		Intent intent = new Intent(from,YcMemberPayActivity.class);
		intent.putExtra("apply_Id", applyId);
		intent.putExtra("price_code", priceCodeListList);
		from.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_yc_member_pay);

		applyId =  getIntent().getLongExtra("apply_Id", 0);
		// The price list must be present and non-empty, otherwise the get(0) calls below fail.
		priceCodeListList = (ArrayList<BaseCMDStub.CodeValueTo>) getIntent().getSerializableExtra("price_code");
		payPrice = priceCodeListList.get(0).getVal();
		price = priceCodeListList.get(0).getKey();

		priceView = (TextView) findViewById(R.id.action_price);

		needView = (RadioButton) findViewById(R.id.need);
		unNeedView = (RadioButton) findViewById(R.id.un_need);
		alipayView = (RadioButton) findViewById(R.id.zhifubao);
		weixinPayView = (RadioButton) findViewById(R.id.weixin);

		invoiceView = (EditText) findViewById(R.id.invoice_name);
		invoiceAddressView = (EditText) findViewById(R.id.invoice_address);

		invoiceContainer = (RelativeLayout) findViewById(R.id.invoice_container);
		payContainer = (RelativeLayout) findViewById(R.id.pay_container);

		//show
		priceView.setText(price);

		//event
		needView.setOnClickListener(this);
		unNeedView.setOnClickListener(this);
		// The payment-method buttons share this listener but fall to the default branch in
		// onClick, and pay() never reads them.
		alipayView.setOnClickListener(this);
		weixinPayView.setOnClickListener(this);

		payContainer.setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.need:
			// Only the invoice form's visibility changes here; pay() decides billing from whether
			// needView is checked.
			invoiceContainer.setVisibility(View.VISIBLE);
			break;
		case R.id.un_need:
			invoiceContainer.setVisibility(View.GONE);
			break;
		case R.id.pay_container:
			pay();
			break;
		default:
			break;
		}
	}

	private void pay(){
		// Both fields are read before billing is decided and are set back to null below when no
		// invoice is wanted, so text left in the hidden form is not sent.
		this.invoiceTitle = this.invoiceView.getText().toString().trim();
		this.invoiceAdd = this.invoiceAddressView.getText().toString().trim();
		if (needView.isChecked()) {
			isBilling = "1";
		} else {
			isBilling = "0";
		}
		if("1".equals(isBilling)){
			// The emptiness checks use the raw text, so a field holding only spaces passes and is
			// sent as an empty string after trimming.
			if(invoiceView.getText().length() == 0){
				showInfoDialog("请填写发票抬头");
				return;
			}
			if(invoiceAddressView.getText().length() == 0){
				showInfoDialog("请填写发票寄送地址");
				return;
			}
		}else {
			invoiceTitle = null;
			invoiceAdd = null;
		}
		
		ActionHttpClient.requestForPayYcMember(applyId, payPrice, isBilling, invoiceTitle, invoiceAdd, new SuperActionHttpResponseListener<BaseCMDStub.CMDYcMemberPayResponse>(BaseCMDStub.CMDYcMemberPayResponse.class){

			@Override
			protected void onReturnSuccess(BaseCMDStub.CMDYcMemberPayResponse resp) {
				if(resp == null){
					showInfoDialog("请求失败");
					return;
				}
				// The returned pay price is narrowed to float for the cashier; finishing here
				// removes this screen from the back stack.
				CashierActivity.startActivityForAction(YcMemberPayActivity.this, resp.getPayNo(), (float)resp.getPayPrice(), CashierActivity.JUMP_TO_ACTION);
				finish();
			}
		});
		
	}

}
