/*
 * Lets the user pay an existing service order. On creation it fetches the order's payment info and
 * the user's CNY account balance in parallel, then shows the amount due for a deposit, full or
 * remaining payment. The user can subtract coupons picked in PickCouponActivity and the account
 * balance from that amount. totalPayPrice is the one running amount that changeBalancePay and
 * changeCouponPay subtract from and add back to, while usedBalance and usedCoupon record each
 * share so either can be undone. Submitting sends the order uuid, pay type, joined coupon ids and
 * used balance; a zero amount goes straight to a success page, otherwise to the cashier.
 */
package com.module.service.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alanyan.http.BaseHttpResponseListener;
import com.alanyan.utils.ListUtils;
import com.android.volley.VolleyError;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.payment.CashierActivity;
import com.module.payment.PaymentHttpClient;
import com.module.service.http.ServiceHttpClient;
import com.module.service.http.SuperServiceHttpResponseHandler;
import com.module.service.utils.OrderPBUtil;
import com.module.service.utils.StringFormatUtils;
import com.pb.oservice.OServiceCustBody;
import com.pb.payment.PaymentFrame;
import com.pb.payment.PaymentStub;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单页面
 */
public class ServiceConfirmOrderFromOrderActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Order uuid read from the "uuid" extra in onCreate; sent with both the pay-info request and
	 * the submit.
	 */
	private String orderUuId = "";

	/**
	 * Opens the page for the given order; the uuid travels as the "uuid" extra that onCreate reads
	 * back.
	 */
	public static void startActivity(Context from, String orderUuid) {
		Intent intent = new Intent(from, ServiceConfirmOrderFromOrderActivity.class);
		intent.putExtra("uuid", orderUuid);
		from.startActivity(intent);
	}

	private TextView titleView;
	private TextView balanceDescView;
	private TextView couponCountView;
	private TextView couponView;// 显示优惠券金额
	private View couponContainer;
	private View buyView;
	private ToggleButton checkBalanceView;
	/**
	 * Undiscounted amount for the chosen pay type, set in showData.
	 */
	private double totalPrice = 0;
	/**
	 * Amount still due after coupon and balance deductions; both deduction methods change it in
	 * place, and it is the value written to the pay total view.
	 */
	private double totalPayPrice = 0;
	/**
	 * Available account balance, 0 until FetchAccountHandler succeeds, so turning on the balance
	 * toggle before then deducts nothing.
	 */
	private double userBalance = 0;
	private double usedBalance = 0;
	private double usedCoupon = 0; // 使用的优惠券金额
	private double couponBalance = 0; // 优惠券合计金额
	private TextView totalPayView;
	private TextView totalProductPriceView;
	private TextView totalCouponView;
	private TextView totalBalanceView;

	/**
	 * Pay type from the server, where "1" is deposit, "2" full amount and "3" remaining amount
	 * going by the titles showData sets; after submit it also picks the success page and the
	 * cashier's destination.
	 */
	private String finalPayType = ""; // 支付类型
	private List<OServiceCustBody.Card> selectedCards; // 选中的优惠券

	/** 购买数量 */
	private int productCount = 1;
	/**
	 * Last pay-info response; while it is null the coupon picker does not open.
	 */
	private OServiceCustBody.MyOrderToPayResp payInfoResp;
	private String cardIds = ""; // 优惠券id

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_act_confirm_order_from_order);

		orderUuId =  getIntent().getStringExtra("uuid");

		titleView = (TextView) findViewById(R.id.id_title);

		couponContainer = findViewById(R.id.coupon_container);
		couponCountView = (TextView) findViewById(R.id.coupon_count);
		couponView = (TextView) findViewById(R.id.coupon);

		checkBalanceView = (ToggleButton) findViewById(R.id.balance_toggle_button);
		balanceDescView = (TextView) findViewById(R.id.balance_desc);

		totalPayView = (TextView) findViewById(R.id.total_pay);
		totalProductPriceView = (TextView) findViewById(R.id.total_product_price);
		totalCouponView = (TextView) findViewById(R.id.total_product_discount);
		totalBalanceView = (TextView) findViewById(R.id.total_balance);

		buyView = findViewById(R.id.pay);
		buyView.setOnClickListener(this);
		couponContainer.setOnClickListener(this);

		findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each toggle change deducts the balance from, or restores it to, the current amount due.
		checkBalanceView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				changeBalancePay(isChecked);
			}
		});

		requestForInfo();// 获取订单信息
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Request code 100 must match the case in onActivityResult; the picker gets a new list
		// holding the cards from the pay-info response.
		case R.id.coupon_container:
			if (payInfoResp != null) {
				PickCouponActivity.startActivityForResult(
						new ArrayList<OServiceCustBody.Card>(payInfoResp.getCardListList()), this,
						100);
			}
			break;
		case R.id.pay:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {

		// Rebuilt on each submit so ids from an earlier attempt are not carried over.
		cardIds = "";
		if (!ListUtils.isEmpty(selectedCards)) {
			for (OServiceCustBody.Card card : selectedCards) {
				cardIds += "," + card.getCardId();
			}
		}
		// Each id was added with a leading comma, so the first character is dropped: cards 7 and 9
		// give ",7,9" and then "7,9"; with no cards the string stays empty.
		if(cardIds.length() > 1)
			cardIds = cardIds.substring(1);
		
		// usedBalance is narrowed to float for the request; coupons are sent as ids, not as the
		// amount they deducted.
		ServiceHttpClient.submitOrderFromOrder(orderUuId, finalPayType, cardIds, (float) usedBalance,
				new SubmitOrderHttpListener());
	}

	/**
	 * The two requests are independent and may complete in either order.
	 */
	private void requestForInfo() {
		ServiceHttpClient.orderToPay(orderUuId, new RequestOrderToPayHandler());

		// 获取用户可用余额
		PaymentHttpClient.getUserAccount(PaymentStub.CurrencyType.CNY, new FetchAccountHandler());
	}

	/**
	 * Sets the base amounts for the pay type and shows zero deductions; a pay type other than "1",
	 * "2" or "3" leaves the title and amounts unchanged.
	 */
	private void showData(OServiceCustBody.MyOrderToPayResp payInfoResp) {
		this.payInfoResp = payInfoResp;
		OServiceCustBody.PayInfo payInfo = payInfoResp.getPayInfo();

		finalPayType = payInfo.getFinalPayType();

		if ("1".equals(finalPayType)) { // 支付定金
			titleView.setText("支付定金");
			
			// The deposit branch uses the bail amount and hides the coupon row, so coupons can be
			// picked only for full or remaining payments.
			totalPrice = payInfo.getOrgBailAmount();
			totalPayPrice = payInfo.getOrgBailAmount();

			totalProductPriceView.setText("￥"
					+ StringFormatUtils.getFormatedDoubleString(totalPrice));
			
			totalCouponView.setText("-￥0");
			totalBalanceView.setText("-￥0");
			totalPayView.setText("￥"
					+ StringFormatUtils.getFormatedDoubleString(totalPayPrice));

			couponContainer.setVisibility(View.GONE);

		} else if ("2".equals(finalPayType)) {// 支付全款
			titleView.setText("支付全款");
			totalPrice =  payInfo.getOrgFullAmount();
			totalPayPrice = payInfo.getOrgFullAmount();
			totalProductPriceView.setText("￥"
					+ StringFormatUtils.getFormatedDoubleString(totalPrice));
			totalCouponView.setText("-￥0");
			totalBalanceView.setText("-￥0");
			totalPayView.setText("￥"
					+ StringFormatUtils.getFormatedDoubleString(totalPayPrice));

			couponContainer.setVisibility(View.VISIBLE);
		} else if ("3".equals(finalPayType)) {//支付余款
			titleView.setText("支付余款");
			// The remaining-amount payment takes the same full amount as type "2"; only the title
			// differs.
			totalPrice =  payInfo.getOrgFullAmount();
			totalPayPrice = payInfo.getOrgFullAmount();
			
			totalProductPriceView.setText("￥"
					+ StringFormatUtils.getFormatedDoubleString(totalPrice));
			totalCouponView.setText("-￥0");
			totalBalanceView.setText("-￥0");
			totalPayView.setText("￥"
					+ StringFormatUtils.getFormatedDoubleString(totalPayPrice));

			couponContainer.setVisibility(View.VISIBLE);
		}

		couponCountView.setText(payInfoResp.getCardListCount() + "张优惠券");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or missing data keeps the previous coupon selection.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 100:
				selectedCards = (List<OServiceCustBody.Card>) data
						.getSerializableExtra("picked_cards");
				changeCouponPay();

				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择/取消余额抵用
	 */
	private void changeBalancePay(boolean isChecked) {
		// Deducts the smaller of balance and amount due: with 100 due and 30 balance, 30 is used
		// and 70 remains; with 150 balance, 100 is used and 0 remains.
		if (isChecked) {

			if (totalPayPrice > userBalance) {

				usedBalance = userBalance;
				totalPayPrice -= userBalance;
			} else {
				usedBalance = totalPayPrice;
				totalPayPrice = 0;
			}
		} else {
			// Adds back exactly what was deducted, so toggling off and on again gives the same
			// totals if nothing changed in between.
			totalPayPrice += usedBalance;
			usedBalance = 0;
			totalBalanceView.setText("-￥0");
		}

		totalBalanceView.setText("-￥" + StringFormatUtils.getFormatedDoubleString(usedBalance));

		totalPayView.setText("￥" + StringFormatUtils.getFormatedDoubleString(totalPayPrice));

	}

	/**
	 * 修改优惠券使用
	 * 
	 */
	private void changeCouponPay() {
		// Restores the previous coupon deduction first, so a new selection replaces it instead of
		// stacking on it.
		totalPayPrice += usedCoupon;
		usedCoupon = 0;

		// When nothing is left to pay, the selection is dropped, but the discount row and pay
		// total keep their current text.
		if (totalPayPrice == 0) { // 以抵用完，不能使用优惠券
			selectedCards = null;
			couponView.setText("未使用");
		} else {
			if (!ListUtils.isEmpty(selectedCards)) {
				couponBalance = 0;
				// The deduction is the smaller of the summed card balances and the amount due: 90
				// due with cards of 15 and 10 gives 25 used and 65 due; 20 due gives 20 used and 0
				// due.
				for (OServiceCustBody.Card card : selectedCards) {
					couponBalance += card.getCanUesBal();
				}

				if (totalPayPrice > couponBalance) {
					usedCoupon = couponBalance;
					totalPayPrice -= usedCoupon;
				} else {
					usedCoupon = totalPayPrice;
					totalPayPrice = 0;
				}

			}
			couponView.setText("已经抵用" + StringFormatUtils.getFormatedDoubleString(usedCoupon) + "元");
			totalPayView.setText("￥" + StringFormatUtils.getFormatedDoubleString(totalPayPrice));
			totalCouponView.setText("-￥" + StringFormatUtils.getFormatedDoubleString(usedCoupon));
		}
	}

	/**
	 * 请求订单付款信息
	 */
	private class RequestOrderToPayHandler extends SuperServiceHttpResponseHandler {

		@Override
		public void onStart() {
			// Only the pay-info request shows the loading dialog; onFinish dismisses it.
			showLoadingDialog("正在加载");
		}

		@Override
		protected void onReturnSuccess(Object body) {

			showData((OServiceCustBody.MyOrderToPayResp) body);

		}

		@Override
		protected Class getClazz() {
			return OServiceCustBody.MyOrderToPayResp.class;
		}

		@Override
		public void onFinish() {
			super.onFinish();
			dismissLoadingDialog();
		}
	}

	/**
	 * 提交订单支付返回响应
	 */
	private class SubmitOrderHttpListener extends SuperServiceHttpResponseHandler {
		@Override
		protected void onReturnSuccess(Object body) {
			OServiceCustBody.PayMyOrderResp resp = (OServiceCustBody.PayMyOrderResp) body;

			if (resp.hasMoney() && resp.getMoney() == 0) { // 余额全部抵用，不需要第三方支付
				showShortToast("支付成功");
				// Deposit orders ("1") land on the partial-success page, other types on the
				// full-success page.
				if ("1".equals(finalPayType)) {
					startActivity(ServiceOrderPartSuccessActivity.class);
				} else {
					startActivity(ServiceOrderSuccessActivity.class);
				}
				finish();

			} else {

				// The cashier gets the server's pay number and amount, plus which order list to
				// open afterwards, chosen by deposit or not.
				if ("1".equals(finalPayType)) {
					CashierActivity.startActivity(ServiceConfirmOrderFromOrderActivity.this, resp.getPayNo(),
							resp.getMoney(), CashierActivity.JUMP_TO_SERVICE_ORDER_PART_LIST);
				} else {
					CashierActivity.startActivity(ServiceConfirmOrderFromOrderActivity.this, resp.getPayNo(),
							resp.getMoney(), CashierActivity.JUMP_TO_SERVICE_ORDER_LIST);
				}

				finish();

			}
		}

		@Override
		protected Class getClazz() {
			return OServiceCustBody.PayMyOrderResp.class;
		}
	}

	/**
	 * 获取用户账户信息
	 */
	private class FetchAccountHandler implements BaseHttpResponseListener {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(byte[] response) {
			// The balance is taken only when the package parses, its status is SUCCESS and an
			// account is present; otherwise userBalance keeps its value, and error responses are
			// ignored.
			PaymentFrame.Package pack = OrderPBUtil.getResponsePackage(response);
			if (pack != null) {
				PaymentStub.CmdChargeApiFetchAccountResp resp = OrderPBUtil.parseResponseToSubObj(
						pack.getPackageExtData(), PaymentStub.CmdChargeApiFetchAccountResp.class);
				if (resp != null && pack.getStatus() == PaymentFrame.CMDResultStatus.SUCCESS) {
					if (resp.getAccount() != null) {
						userBalance = (float) resp.getAccount().getBalance();
						balanceDescView.setText(StringFormatUtils
								.getFormatedDoubleString(userBalance));
					}
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}

		@Override
		public void onFinish() {

		}

	}
}
