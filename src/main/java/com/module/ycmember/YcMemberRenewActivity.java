/*
 * Renews an existing membership. It shows the user's name, the renewal price, the expiry date and
 * an expired marker, lets the user ask for an invoice, and submits the renewal. The member id,
 * expiry time, price list and expired flag all arrive as extras set by startActivity. On a
 * successful response it opens CashierActivity with the pay number, the price, the JUMP_TO_ME
 * target and a fixed title, then closes.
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
import com.common.utils.DateFormatUtils;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.payment.CashierActivity;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

public class YcMemberRenewActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView userNameView;
	private TextView memberStatusView;
	private TextView memberTimeView;
	private TextView priceView;

	private RadioButton needView;
	private RadioButton unNeedView;

	private EditText invoiceView;
	private EditText invoiceAddressView;

	private RelativeLayout invoiceContainer;
	private RelativeLayout payContainer;

	private ArrayList<BaseCMDStub.CodeValueTo> priceCodeListList;

	private String expireTimeEnd = null;
	private String payPrice = null;// 实付价格
	private String price = null;// 应付价格
	private String invoiceTitle = null;// 发票抬头
	private String invoiceAdd = null;// 发票收件地址
	private String isBilling = null;// 否需开具发票
	private long memberId;		//会员id
	private boolean isExpired;	//是否过期

	/**
	 * The extra keys must match those read in onCreate; expireTimeEnd is expected in yyyy-MM-dd
	 * HH:mm:ss form because showMemberInfo parses it that way.
	 */
	public static void startActivity(long memberId,String expireTimeEnd,ArrayList<BaseCMDStub.CodeValueTo> priceCodeListList,boolean isExpired,Context from) {
		Intent intent = new Intent(from, YcMemberRenewActivity.class);
		intent.putExtra("memberId", memberId);
		intent.putExtra("expireTimeEnd", expireTimeEnd);
		intent.putExtra("price_code", priceCodeListList);
		intent.putExtra("isExpired", isExpired);
		from.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_act_yc_member_renew);

		memberId =  getIntent().getLongExtra("memberId", 0);
		isExpired = getIntent().getBooleanExtra("isExpired", false);
		expireTimeEnd = getIntent().getStringExtra("expireTimeEnd");
		priceCodeListList = (ArrayList<BaseCMDStub.CodeValueTo>) getIntent().getSerializableExtra("price_code");
		// As in the pay screen, the first price entry's value is the amount sent and its key is
		// the price shown; a missing or empty list fails here.
		payPrice = priceCodeListList.get(0).getVal();
		price = priceCodeListList.get(0).getKey();
		
		userNameView = (TextView) findViewById(R.id.user_name);
		memberStatusView = (TextView) findViewById(R.id.member_status);
		memberTimeView = (TextView) findViewById(R.id.member_time);
		priceView = (TextView) findViewById(R.id.action_price);

		needView = (RadioButton) findViewById(R.id.need);
		unNeedView = (RadioButton) findViewById(R.id.un_need);

		invoiceView = (EditText) findViewById(R.id.invoice_name);
		invoiceAddressView = (EditText) findViewById(R.id.invoice_address);

		invoiceContainer = (RelativeLayout) findViewById(R.id.invoice_container);
		payContainer = (RelativeLayout) findViewById(R.id.pay_container);

		showMemberInfo();
		// event
		needView.setOnClickListener(this);
		unNeedView.setOnClickListener(this);

		payContainer.setOnClickListener(this);

		// Back is handled by the shared onClick rather than by its own listener.
		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * 显示会员信息
	 */
	private void showMemberInfo() {
		// The real-name field is preferred, and the nickname is used only when it is null; user
		// info must already be loaded because it is not null-checked here.
		if(UserCookie.getInstance().getUserInfo().getRn() == null){
			userNameView.setText(UserCookie.getInstance().getUserInfo().getNn() + ", ");
		}else{
			userNameView.setText(UserCookie.getInstance().getUserInfo().getRn() + ", ");
		}
		// 显示价格
		priceView.setText(price);

		// 显示时间
		long ycEndTime = DateFormatUtils.getStamp(this.expireTimeEnd,"yyyy-MM-dd HH:mm:ss");
		long current = System.currentTimeMillis();
		// The parsed timestamp is reformatted to the date alone, dropping the time of day from
		// expireTimeEnd.
		String endTime = DateFormatUtils.getFormatedDate(ycEndTime, "yyyy-MM-dd");
		// 到期、过期
		if(isExpired){
			// The expired marker follows the caller's isExpired flag, not a comparison with the
			// current time.
			memberStatusView.setVisibility(View.VISIBLE);
		}else{
			memberStatusView.setVisibility(View.GONE);
		}
		memberTimeView.setText("到期时间: " + endTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.need:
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

	/**
	 * 支付
	 */
	private void pay() {
		this.invoiceTitle = this.invoiceView.getText().toString().trim();
		this.invoiceAdd = this.invoiceAddressView.getText().toString().trim();
		// The checked state of needView, not the form's visibility, decides billing: 1 means an
		// invoice is wanted, 0 means none.
		if (needView.isChecked()) {
			isBilling = "1";
		} else {
			isBilling = "0";
		}
		if ("1".equals(isBilling)) {
			// Checks use the raw text, so whitespace-only input passes and is sent as an empty
			// string.
			if (invoiceView.getText().length() == 0) {
				showInfoDialog("请填写发票抬头");
				return;
			}
			if (invoiceAddressView.getText().length() == 0) {
				showInfoDialog("请填写发票寄送地址");
				return;
			}
		} else {
			invoiceTitle = null;
			invoiceAdd = null;
		}

		// The renewal is keyed by memberId instead of an apply id, but the response type is the
		// same as for a first payment.
		ActionHttpClient.requestForRenewYcMember(memberId, payPrice, isBilling, invoiceTitle,invoiceAdd,new SuperActionHttpResponseListener<BaseCMDStub.CMDYcMemberPayResponse>(BaseCMDStub.CMDYcMemberPayResponse.class) {

					@Override
					protected void onReturnSuccess(BaseCMDStub.CMDYcMemberPayResponse resp) {
						if (resp == null) {
							showInfoDialog("请求失败");
							return;
						}
						// The fixed title string is passed as the last cashier argument; finishing
						// afterwards drops this screen from the back stack.
						CashierActivity.startActivityForRenew(YcMemberRenewActivity.this, resp.getPayNo(), (float)resp.getPayPrice(), CashierActivity.JUMP_TO_ME, "优创会员年费");
						finish();
					}

				});
	}

}
