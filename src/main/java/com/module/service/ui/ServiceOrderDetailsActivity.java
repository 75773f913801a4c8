/*
 * Shows one service order, fetched by the "uuid" intent extra, and lets the user act on it. Each
 * onResume calls requestForData, whose handler passes the decoded ViewOrderResp to showDetail.
 * showDetail fills the header, the provider row, the log records and the process steps, then lets
 * showActions choose which action buttons are visible from the response's button list. Clicks go
 * through onClick to confirm, refund or appeal, each of which opens a dialog before its HTTP call,
 * or to the order-confirm screen for both pay buttons. Every request shows the loading dialog in
 * onStart and dismisses it in onFinish. Tapping the header opens ServiceOrderSubDetails with the
 * whole response.
 */
package com.module.service.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alanyan.http.BaseHttpResponseListener;
import com.alanyan.utils.ListUtils;
import com.android.volley.VolleyError;
import com.common.ui.BaseActivity;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.service.http.PhpServiceHttpClient;
import com.module.service.http.ServiceHttpClient;
import com.module.service.http.SuperServiceHttpResponseHandler;
import com.module.service.ui.dialog.MakePhoneCallDialog;
import com.module.service.ui.dialog.NormalDialog;
import com.module.service.ui.dialog.NormalDialog.OnDialogClickListener;
import com.module.service.ui.dialog.ServiceAppealDialog;
import com.module.service.ui.dialog.ServiceAppealDialog.OnAppealDialogClickListener;
import com.module.service.utils.StringFormatUtils;
import com.pb.oservice.OServiceCustBody.Button;
import com.pb.oservice.OServiceCustBody.ConfirmOrderResp;
import com.pb.oservice.OServiceCustBody.DetailOrder;
import com.pb.oservice.OServiceCustBody.Log;
import com.pb.oservice.OServiceCustBody.Process;
import com.pb.oservice.OServiceCustBody.ProcessStatus;
import com.pb.oservice.OServiceCustBody.RefundApplyResp;
import com.pb.oservice.OServiceCustBody.ViewOrderResp;

public class ServiceOrderDetailsActivity extends BaseActivity implements OnClickListener {
	private TextView titleView, priceView, processView, providerView, paymentDescView;
	private View confirmView, appealView, refundView, payView, payLeftView, providerContainer;
	/**
	 * Order id read once in onCreate and passed unchanged to every request and to the pay screen.
	 */
	private String uuid;
	private LinearLayout recordContainer, statusContainer;
	private View twoButtonContainer;
	private ImageView iconView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_item_order_detail_header);
		uuid = getIntent().getStringExtra("uuid");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.id_title)).setText("订单详情");
		titleView = (TextView) findViewById(R.id.product_name);
		priceView = (TextView) findViewById(R.id.product_price);// 显示金额
		processView = (TextView) findViewById(R.id.product_statu);// 服务流程
		providerView = (TextView) findViewById(R.id.service_producter_info);
		recordContainer = (LinearLayout) findViewById(R.id.record_container);
		statusContainer = (LinearLayout) findViewById(R.id.status_container);
		paymentDescView = (TextView) findViewById(R.id.payment_desc);

		twoButtonContainer = findViewById(R.id.two_button);
		refundView = findViewById(R.id.refund);// 退款
		confirmView = findViewById(R.id.confirm);// 确认完成
		appealView = findViewById(R.id.appeal);// 申诉
		payView = findViewById(R.id.pay);// 立即支付
		payLeftView = findViewById(R.id.pay_left);// 支付剩余
		providerContainer = findViewById(R.id.provider_container);
		iconView = (ImageView) findViewById(R.id.product_image);

		refundView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		payLeftView.setOnClickListener(this);
		payView.setOnClickListener(this);
		appealView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetching here rather than in onCreate reloads the order each time the activity comes
		// back to the foreground, for example after the pay screen started from onClick closes.
		requestForData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			confirm();
			break;
		// Both pay buttons open the same screen with the same uuid; they differ only in which
		// button value the server listed.
		case R.id.pay:
			ServiceConfirmOrderFromOrderActivity.startActivity(this, uuid);
			break;
		case R.id.appeal:
			appeal();
			break;
		case R.id.refund:
			refund();
			break;
		case R.id.pay_left:
			ServiceConfirmOrderFromOrderActivity.startActivity(this, uuid);
			break;
		}
	}

	private void appeal() {
		new ServiceAppealDialog(this, new OnAppealDialogClickListener() {

			@Override
			public void onAppeal(String content) {
				// A successful appeal reloads the whole order so buttons, logs and steps reflect
				// it, while a failure only shows a toast.
				PhpServiceHttpClient.appeal(uuid, content, new BaseHttpResponseListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast("申诉失败");
					}

					@Override
					public void onStart() {
						showLoadingDialog("正在提交申诉");
					}

					@Override
					public void onSuccess(byte[] response) {
						showShortToast("申诉成功");
						requestForData();
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

				});
			}
		}).show();
	}

	private void confirm() {
		new NormalDialog(this, "确认服务完成后,您的服务费将转至该服务商,是否确认完成?", new OnDialogClickListener() {
			@Override
			public void onConfirmClick() {
				ServiceHttpClient.confirmOrder(uuid, new SuperServiceHttpResponseHandler() {
					@Override
					protected void onReturnSuccess(Object obj) {
						// Only the confirm button is hidden here; the order is not refetched, so
						// logs, steps and other buttons keep their old state until the next
						// onResume.
						confirmView.setVisibility(View.GONE);
						showShortToast("确认订单成功");
					}

					@Override
					public void onStart() {
						showLoadingDialog("");
					}

					@Override
					protected Class getClazz() {
						return ConfirmOrderResp.class;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}
				});
			}

			@Override
			public void onCancelClick() {
			}
		}).show();
	}

	private void refund() {
		new NormalDialog(this, "确认申请退款?", new OnDialogClickListener() {
			@Override
			public void onConfirmClick() {
				ServiceHttpClient.refund(uuid, new SuperServiceHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoadingDialog("正在申请退款");
					}

					@Override
					protected void onReturnSuccess(Object obj) {
						showShortToast("申请退款成功");
						// As with confirm, only the refund button is hidden locally and nothing is
						// refetched.
						refundView.setVisibility(View.GONE);
					}

					@Override
					protected Class getClazz() {
						return RefundApplyResp.class;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}
				});
			}

			@Override
			public void onCancelClick() {
			}
		}).show();
	}

	private void requestForData() {
		ServiceHttpClient.requestForOrderDetail(uuid, new SuperServiceHttpResponseHandler() {
			@Override
			protected void onReturnSuccess(Object obj) {
				// getClazz below names ViewOrderResp as the response type, which matches this
				// cast, so the two must be changed together.
				showDetail((ViewOrderResp) obj);
			}

			@Override
			protected Class getClazz() {
				return ViewOrderResp.class;
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在获取数据");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	private void showDetail(final ViewOrderResp resp) {
		// The listener captures this response, so the sub-details screen always gets the data from
		// the latest fetch; each call replaces the previous listener.
		findViewById(R.id.head_container).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceOrderSubDetails.startActivity(resp, ServiceOrderDetailsActivity.this);
			}
		});
		final DetailOrder order = resp.getOrder();
		titleView.setText(order.getProd().getProduct().getName());
		// The header price is the formatted order money from the order info, not the raw product
		// price shown on the sub-details screen.
		priceView.setText("￥" + StringFormatUtils.getFormatedDoubleString(order.getInfo().getOrderMoney()));
		processView.setText(order.getOrder().getProcedureName());
		// The provider row is shown only when the server entry has a name; the call dialog reads
		// the mobile from the captured order when tapped.
		if (order.getServer().hasName()) {
			providerContainer.setVisibility(View.VISIBLE);
			providerView.setText(order.getServer().getName() + "  " + order.getServer().getMobile());
			providerContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MakePhoneCallDialog dialog = new MakePhoneCallDialog(ServiceOrderDetailsActivity.this, "是否拨打服务商电话", order.getServer().getMobile());
					dialog.show();
				}
			});
		}
		else {
			providerContainer.setVisibility(View.GONE);
		}
		UniImageLoader.displayImage(order.getProd().getProduct().getImg(), iconView);

		showActions(resp);
		showPaymentDesc(resp);

		// Clearing first stops rows from piling up, since showDetail runs after every fetch,
		// including each onResume and each successful appeal.
		recordContainer.removeAllViews();
		for (Log log : order.getLogsList()) {
			// One inflated row per log entry, with a null remark or time shown as empty text;
			// because it is inflated without a parent, full-width, wrap-height params are supplied
			// when adding it.
			View view = getLayoutInflater().inflate(R.layout.service_view_order_detail_record, null);
			((TextView) view.findViewById(R.id.state)).setText(log.getLogRemark() == null ? "" : log.getLogRemark());
			((TextView) view.findViewById(R.id.date)).setText(log.getLogTime() == null ? "" : log.getLogTime());
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			recordContainer.addView(view, lp);
		}

		// Cleared even when the new process list is empty, so steps from an earlier fetch do not
		// linger.
		statusContainer.removeAllViews();
		if (!ListUtils.isEmpty(order.getProcessList())) {
			boolean isFirst = true;
			for (Process process : order.getProcessList()) {
				View view = getLayoutInflater().inflate(R.layout.service_view_process, null);
				TextView txt = (TextView) view.findViewById(R.id.status_txt);
				txt.setText(process.getName());
				// Only PROCESS_UNDONE steps get grey text and a grey circle; every other status
				// value gets green.
				if (process.getStatus().getNumber() == ProcessStatus.PROCESS_UNDONE_VALUE) {
					txt.setTextColor(getResources().getColor(com.alanyan.ui.R.color.common_text_black_4));
					txt.setBackgroundResource(R.drawable.shape_circle_grey);
				}
				else {
					txt.setTextColor(getResources().getColor(com.alanyan.ui.R.color.common_main_color_green));
					txt.setBackgroundResource(R.drawable.shape_circle_green);
				}
				statusContainer.addView(view);
				// The arrow is hidden only in the first step view, so with steps A, B and C arrows
				// appear only between A and B and between B and C.
				if (isFirst) {
					view.findViewById(R.id.arrow).setVisibility(View.GONE);
					isFirst = false;
				}
			}
		}
	}

	private void showPaymentDesc(ViewOrderResp resp) {
		// Only the first payment entry's description is shown; with an empty list the view keeps
		// its previous text, from the layout or an earlier fetch.
		if (!ListUtils.isEmpty(resp.getOrder().getPayList())) {
			paymentDescView.setText(resp.getOrder().getPay(0).getDesc());
		}
	}

	/**
	 * Buttons are applied in list order: confirm and appeal start hidden, and each branch hides the
	 * views of the others, so a later button can hide what an earlier one showed.
	 */
	private void showActions(ViewOrderResp resp) {
		// With no buttons this branch hides the container and the single buttons but does not
		// touch confirmView or appealView themselves.
		if (ListUtils.isEmpty(resp.getButtonListList())) {
			findViewById(R.id.two_button).setVisibility(View.GONE);
			findViewById(R.id.refund).setVisibility(View.GONE);
			payView.setVisibility(View.GONE);
			payLeftView.setVisibility(View.GONE);
		}
		else {
			boolean hasConfirmButton = false;
			// Reset before the loop so that only buttons present in this response can make confirm
			// or appeal visible.
			confirmView.setVisibility(View.GONE);
			appealView.setVisibility(View.GONE);
			for (Button b : resp.getButtonListList()) {
				// For the list [CONFIRM, PAY] this branch shows the container and confirm, the PAY
				// branch then hides the container and shows pay, and the check after the loop
				// shows the container again, leaving confirm and pay visible.
				if (b.getNumber() == Button.BTN_CONFIRM_VALUE) {
					hasConfirmButton = true;
					twoButtonContainer.setVisibility(View.VISIBLE);
					confirmView.setVisibility(View.VISIBLE);
					refundView.setVisibility(View.GONE);
					payLeftView.setVisibility(View.GONE);
					payView.setVisibility(View.GONE);
				}
				else if (b.getNumber() == Button.BTN_APPEAL_VALUE) {
					twoButtonContainer.setVisibility(View.VISIBLE);
					appealView.setVisibility(View.VISIBLE);
					refundView.setVisibility(View.GONE);
					payLeftView.setVisibility(View.GONE);
					payView.setVisibility(View.GONE);
				}
				else if (b.getNumber() == Button.BTN_REFUND_VALUE) { //退款
					// Refund hides the two-button container, so an earlier appeal ends up hidden
					// unless a confirm button in the list makes the container visible again after
					// the loop.
					refundView.setVisibility(View.VISIBLE);
					twoButtonContainer.setVisibility(View.GONE);
					payLeftView.setVisibility(View.GONE);
					payView.setVisibility(View.GONE);
				}
				else if (b.getNumber() == Button.BTN_PAY_LEFT_VALUE) { //部分支付
					payLeftView.setVisibility(View.VISIBLE);
					refundView.setVisibility(View.GONE);
					twoButtonContainer.setVisibility(View.GONE);
					payView.setVisibility(View.GONE);
				}
				else if (b.getNumber() == Button.BTN_PAY_VALUE) { //支付
					payView.setVisibility(View.VISIBLE);
					payLeftView.setVisibility(View.GONE);
					refundView.setVisibility(View.GONE);
					twoButtonContainer.setVisibility(View.GONE);
				}
				else {//不显示任何按钮
					payView.setVisibility(View.GONE);
					payLeftView.setVisibility(View.GONE);
					refundView.setVisibility(View.GONE);
					twoButtonContainer.setVisibility(View.GONE);
				}
			}
			// Makes confirm win over any later entry that hid the container; an appeal shown
			// earlier reappears with it, because appealView itself stays visible.
			if (hasConfirmButton) {
				twoButtonContainer.setVisibility(View.VISIBLE);
				confirmView.setVisibility(View.VISIBLE);
			}
		}
	}
}
