/*
 * Cashier screen where the user picks Alipay or WeChat Pay for an existing payment number and
 * starts the payment. Callers launch it through one of the static start methods, which put the
 * payment number, amount, jump type and optionally room, time and payInfo into the Intent.
 * onCreate reads these back and picks either the price layout or the total-amount layout. Pressing
 * pay asks the server, through PaymentHttpClient, for payment parameters and hands them to
 * AliPayManager or WeixinPayManager. Alipay results come back through payResult and WeChat results
 * through onNewIntent; on success, jumpToNextActivity uses jumpType to choose the next screen.
 */
package com.module.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alanyan.http.BaseHttpResponseListener;
import com.android.volley.VolleyError;
import com.common.ui.BaseActivity;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.home.ui.act.BoardRoomOrderSuccessActivity;
import com.module.service.ui.ServiceOrderPartSuccessActivity;
import com.module.service.ui.ServiceOrderSuccessActivity;
import com.pb.payment.PaymentFrame;
import com.pb.payment.PaymentStub;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class CashierActivity extends BaseActivity implements View.OnClickListener, AliPayManager.AliPayResultListener {

    public static final String WX_PAY_APP_ID = "YOUR_WX_PAY_APP_ID";
    public static final String WX_PAY_PARTNERID = "YOUR_WX_PAY_PARTNER_ID"; // 商户号

    private String payNo;
    private float payMoney;
    private long activityId;
    /**
     * Set when a pay request is sent and cleared in the listener's onFinish. While it is true,
     * further taps on the pay button do nothing, so the same payment number is not submitted twice
     * at once.
     */
    private boolean isPaying;

    /**
     * Holds one of PaymentHttpClient's PAY_TYPE constants. It starts as Alipay and changes only
     * through the two method containers. The value is sent to the server as is, and is checked
     * again when the response arrives to choose the SDK.
     */
    private int payType = PaymentHttpClient.PAY_TYPE_ALI;

    private TextView totalMoneyView;
    private ImageView alipayView;
    private ImageView wxpayView;
    /**
     * Result code of the last WeChat callback Intent, or -1 when that Intent carried none.
     */
    private int wxPayResult;

    /**
     * Non-null only when the screen is launched through startActivityForRenew. Its presence
     * switches onCreate to the layout that shows the price with this text as its tag, instead of
     * the total-amount row.
     */
    private String payInfo = null;
    private TextView priceView;
    private TextView priceTagView;
    private RelativeLayout payInfoContainer;
    private LinearLayout totalPayContainer;

    /**
     * Jump types decide what happens after a successful payment in jumpToNextActivity.
     * JUMP_TO_NONE has no case there, so that method leaves the screen open; JUMP_TO_ACTION and
     * JUMP_TO_ME only close it.
     */
    public static final int JUMP_TO_NONE = 0;
    public static final int JUMP_TO_MEETING_ROOM_ORDER = 1;
    public static final int JUMP_TO_SERVICE_ORDER_LIST = 2;
    public static final int JUMP_TO_SERVICE_ORDER_PART_LIST = 3;
    public static final int JUMP_TO_ACTION = 4;
    public static final int JUMP_TO_ME = 5;
    private int jumpType = JUMP_TO_NONE;

    /**
     * The only launcher that stores room and time; jumpToNextActivity reads them back from
     * getIntent() for the meeting-room success screen.
     */
    public static void startActivityFromMeetingRoom(Context from, String payNo, float payMoney, String room, String time) {
        Intent intent = new Intent(from, CashierActivity.class);
        intent.putExtra("pay_no", payNo);
        intent.putExtra("pay_money", payMoney);
        intent.putExtra("jump_type", JUMP_TO_MEETING_ROOM_ORDER);
        intent.putExtra("room", room);
        intent.putExtra("time", time);
        from.startActivity(intent);
    }

    public static void startActivityForAction(Context from, String payNo, float payMoney, int jumpType) {
        Intent intent = new Intent(from, CashierActivity.class);
        intent.putExtra("pay_no", payNo);
        intent.putExtra("pay_money", payMoney);
        intent.putExtra("jump_type", jumpType);
        from.startActivity(intent);
    }

    /**
     * Adds payInfo, which onCreate uses to pick the price layout and fill its tag text.
     */
    public static void startActivityForRenew(Context from, String payNo, float payMoney, int jumpType,String payInfo) {
        Intent intent = new Intent(from, CashierActivity.class);
        intent.putExtra("pay_no", payNo);
        intent.putExtra("pay_money", payMoney);
        intent.putExtra("jump_type", jumpType);
        intent.putExtra("payInfo", payInfo);
        from.startActivity(intent);
    }

    public static void startActivity(Context from, String payNo, float payMoney, int jumpType) {
        Intent intent = new Intent(from, CashierActivity.class);
        intent.putExtra("pay_no", payNo);
        intent.putExtra("pay_money", payMoney);
        intent.putExtra("jump_type", jumpType);
        from.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_act_pay_modes_layout);

        // getExtras() is dereferenced directly, so the Activity relies on being started with
        // extras, which every static launcher here supplies.
        payNo = getIntent().getExtras().getString("pay_no");
        payMoney = getIntent().getExtras().getFloat("pay_money");
        jumpType = getIntent().getIntExtra("jump_type", JUMP_TO_NONE);

        payInfo = getIntent().getStringExtra("payInfo");

        ((TextView) findViewById(R.id.id_title)).setText("收银台");

        totalMoneyView = (TextView) findViewById(R.id.id_total_pay_money);

        alipayView = (ImageView) findViewById(R.id.alipay);
        wxpayView = (ImageView) findViewById(R.id.wxpay);

        priceView = (TextView) findViewById(R.id.price);
        priceTagView = (TextView) findViewById(R.id.price_tag);

        payInfoContainer = (RelativeLayout) findViewById(R.id.payInfo_container);
        totalPayContainer = (LinearLayout) findViewById(R.id.total_pay_container);

        findViewById(R.id.alipay_container).setClickable(false);
        findViewById(R.id.alipay_container).setOnClickListener(this);
        findViewById(R.id.wxpay_container).setOnClickListener(this);

        findViewById(R.id.id_pay_now).setOnClickListener(this);
        findViewById(R.id.id_back).setOnClickListener(this);

        if (payInfo != null) {
            payInfoContainer.setVisibility(View.VISIBLE);
            totalPayContainer.setVisibility(View.GONE);
            // The float is concatenated directly: 12.5 shows as "￥12.5" and a whole amount such as
            // 12 shows as "12.0".
            priceView.setText("￥"+payMoney);
            priceTagView.setText(payInfo);

        }else {
            payInfoContainer.setVisibility(View.GONE);
            totalPayContainer.setVisibility(View.VISIBLE);
            totalMoneyView.setText("¥ " + payMoney);
        }

        // Marks the Alipay icon selected, because payType starts as PAY_TYPE_ALI.
        showWhichChoose();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Result code delivered back from the WeChat pay callback
        wxPayResult = intent.getIntExtra("payResult", -1);

        // Only ERR_OK counts as success. Cancel, a general error and any other code, including -1
        // for a missing extra, all show the same failure dialog. Unlike payResult, this path does
        // not call finish itself, so the screen closes only for jump types that finish inside
        // jumpToNextActivity.
        switch (wxPayResult) {
            case BaseResp.ErrCode.ERR_OK:
                showShortToast("支付成功");
                jumpToNextActivity();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                showInfoDialog("支付失败");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                showInfoDialog("支付失败");
                break;
            default:
                showInfoDialog("支付失败");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_back:
                this.finish();
                break;
            case R.id.alipay_container:
                payType = PaymentHttpClient.PAY_TYPE_ALI;
                showWhichChoose();
                break;
            case R.id.wxpay_container:
                payType = PaymentHttpClient.PAY_TYPE_WEIXIN;
                showWhichChoose();
                break;
            case R.id.id_pay_now:
                if (!isPaying) {
                    isPaying = true;
                    // The server call only registers the payment and returns parameters for the
                    // chosen SDK; the Alipay or WeChat app then carries out the payment.
                    PaymentHttpClient
                            .chargeApiCashierMobilePayReq(
                                    payNo,
                                    payType,
                                    new BaseHttpResponseListener() {
                                        @Override
                                        public void onStart() {
                                            showLoadingDialog("");
                                        }

                                        @Override
                                        public void onSuccess(byte[] responseBody) {
                                            // Each failure branch below returns early. The
                                            // listener's onFinish is where isPaying is cleared and
                                            // the loading dialog is closed.
                                            if (responseBody == null) {
                                                showInfoDialog("支付失败");
                                                return;
                                            }

                                            PaymentFrame.Package pack = null;
                                            PaymentStub.CmdChargeApiCashierMobilePayResp resp = null;

                                            // The body is a PaymentFrame.Package whose ext data
                                            // holds the pay response. A parse failure in either
                                            // layer is only printed, which leaves resp null, so
                                            // the check below reports the failure.
                                            try {
                                                pack = PaymentFrame.Package.parseFrom(responseBody);
                                                if (pack == null) {
                                                    showInfoDialog("支付失败");
                                                    return;
                                                }
                                                resp = PaymentStub.CmdChargeApiCashierMobilePayResp.parseFrom(pack.getPackageExtData());
                                            } catch (InvalidProtocolBufferException e) {
                                                e.printStackTrace();
                                            }

                                            if (resp == null) {
                                                showInfoDialog("支付失败");
                                                return;
                                            }

                                            // A package with ERROR status shows the server's error
                                            // message, or the generic failure text when that
                                            // message is empty.
                                            if (pack.getStatus() == PaymentFrame.CMDResultStatus.ERROR) {
                                                if (TextUtils.isEmpty(resp.getErrorMessage())) {
                                                    showInfoDialog("支付失败");
                                                } else {
                                                    showInfoDialog(resp.getErrorMessage());
                                                }
                                                return;
                                            }

                                            if (payType == PaymentHttpClient.PAY_TYPE_ALI) {

                                                // The same bizObject string fills the first two
                                                // arguments, and payMoney formatted with
                                                // String.valueOf fills two more. The result arrives
                                                // later through payResult, because this Activity is
                                                // passed in as the listener.
                                                AliPayManager.getInstance(
                                                        CashierActivity.this,
                                                        CashierActivity.this)
                                                        .pay(resp
                                                                .getBizObject(), resp.getBizObject(),
                                                                String.valueOf(payMoney),
                                                                payNo,
                                                                String.valueOf(payMoney),
                                                                resp.getNotifyUrl());

                                            } else if (payType == PaymentHttpClient.PAY_TYPE_WEIXIN) {
                                                PayReq req = new PayReq();

                                                req.appId = resp.getWechatPayParam().getAppid();
                                                req.partnerId = resp.getWechatPayParam().getPartnerid();
                                                req.prepayId = resp.getWechatPayParam().getPrepayid();
                                                req.nonceStr = resp.getWechatPayParam().getNoncestr();
                                                req.timeStamp = resp.getWechatPayParam().getTimestamp();
                                                // The package value is a fixed literal that WeChat
                                                // app payment expects; every other field, including
                                                // the signature, comes from the server response.
                                                req.packageValue = "Sign=WXPay";
                                                req.sign = resp.getWechatPayParam().getSign();

                                                // The outcome comes back to this Activity as a new
                                                // Intent and is read in onNewIntent.
                                                WeixinPayManager.startWXPay(req);
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            showInfoDialog("支付失败");
                                        }

                                        @Override
                                        public void onFinish() {
                                            isPaying = false;
                                            dismissLoadingDialog();
                                        }
                                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps exactly one of the two method icons selected, matching payType.
     */
    public void showWhichChoose() {
        if (payType == PaymentHttpClient.PAY_TYPE_WEIXIN) {
            wxpayView.setSelected(true);
            alipayView.setSelected(false);
        } else if (payType == PaymentHttpClient.PAY_TYPE_ALI) {
            wxpayView.setSelected(false);
            alipayView.setSelected(true);
        }
    }

    /**
     * Called by AliPayManager. On success it jumps as jumpType directs and then finishes, so the
     * cashier closes even for JUMP_TO_NONE.
     */
    @Override
    public void payResult(boolean success) {
        if (success) {
            showShortToast("支付成功");
            jumpToNextActivity();
            finish();
        } else {
            showInfoDialog("支付失败");
        }
    }

    /**
     * Starts the success screen that matches jumpType and closes the cashier; a jump type without
     * a case here leaves it open.
     */
    private void jumpToNextActivity() {
        switch (jumpType) {
            case JUMP_TO_MEETING_ROOM_ORDER:
                BoardRoomOrderSuccessActivity.startActivity(this, getIntent().getStringExtra("room"), getIntent().getStringExtra("time"));
                finish();
                break;

            case JUMP_TO_SERVICE_ORDER_LIST:
                startActivity(ServiceOrderSuccessActivity.class);
                finish();
                break;

            case JUMP_TO_SERVICE_ORDER_PART_LIST:
                startActivity(ServiceOrderPartSuccessActivity.class);
                finish();
                break;
            case JUMP_TO_ACTION:
                finish();
                break;
            case JUMP_TO_ME:
                finish();
                break;
        }
    }
}
