/*
 * Pay screen for an activity sign-up. It shows the theme and price passed in the intent, and a tap
 * on the pay container requests a payment for the sign-up id. On success it opens the cashier with
 * the pay number and amount from that response, then closes itself.
 */
package com.module.base.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.payment.CashierActivity;
import com.pb.base.BaseCMDStub;

public class BaseActionPayActivity extends BaseActivity{
	private TextView themeView,priceView;
	private RadioButton alipayView,weixinPayView;
	private RelativeLayout payContainer;
	private long activityId;
	private String signUpId;
	private double signUpPrice;
	private String theme;
	/**
	 * The extra keys here must match the ones read in onCreate.
	 */
	public static void startActivity(long activityId,String signUpId,double signUpPrice,String theme,Context from){
		Intent intent = new Intent(from, BaseActionPayActivity.class);
		intent.putExtra("activityId", activityId);
		intent.putExtra("signUpId", signUpId);
		intent.putExtra("signUpPrice", signUpPrice);
		intent.putExtra("theme", theme);
		from.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_action_pay);
		activityId = getIntent().getLongExtra("activityId", 0);
		signUpId = getIntent().getStringExtra("signUpId");
		// Defaults to 0 when the extra is missing. This value is only displayed and is not sent
		// with the payment.
		signUpPrice = getIntent().getDoubleExtra("signUpPrice", 0);
		theme = getIntent().getStringExtra("theme");
		themeView = (TextView)findViewById(R.id.action_theme);
		priceView = (TextView)findViewById(R.id.action_price);
		alipayView = (RadioButton)findViewById(R.id.zhifubao);
		weixinPayView = (RadioButton)findViewById(R.id.weixin);
		payContainer = (RelativeLayout)findViewById(R.id.pay_container);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		payContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		show();
		
	}
	private void show(){
		themeView.setText(theme);
		// Shown with String.valueOf and no formatting, so 12.5 displays as "12.5".
		priceView.setText(String.valueOf(signUpPrice));
	}
	
	/**
	 * Each tap sends a new request for the same sign-up id.
	 */
	private void pay(){
		ActionHttpClient.requestForActionSignUpPay(signUpId, new SuperActionHttpResponseListener<BaseCMDStub.CMDActivitySignUpPayResponse>(BaseCMDStub.CMDActivitySignUpPayResponse.class) {

			@Override
			protected void onReturnSuccess(BaseCMDStub.CMDActivitySignUpPayResponse resp) {
				// The amount comes from the server response, not from the price passed in the
				// intent, and is narrowed to float.
				CashierActivity.startActivityForAction(BaseActionPayActivity.this, resp.getPayNo(), (float)resp.getSignUpPrice(), CashierActivity.JUMP_TO_ACTION);
				// Finishing here means leaving the cashier does not return to this pay screen.
				BaseActionPayActivity.this.finish();
			}
		});
		
	}
	
}
