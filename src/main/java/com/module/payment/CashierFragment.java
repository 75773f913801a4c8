/*
 * Fragment form of the cashier, which pays the part of an amount that the wallet balance does not
 * cover. onCreateView reads payNo, amount and walletBat from the hosting Activity's Intent, shows
 * the difference, and wires only the back and pay buttons. Pressing pay sends the same cashier
 * request that CashierActivity sends and passes the returned parameters to AliPayManager or
 * WeixinPayManager, depending on payType. The Alipay result comes back through payResult, which
 * closes the hosting Activity on success.
 */
package com.module.payment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.http.BaseHttpResponseListener;
import com.android.volley.VolleyError;
import com.common.ui.BaseFragment;
import com.module.service.utils.StringFormatUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.pb.payment.PaymentFrame;
import com.pb.payment.PaymentStub;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class CashierFragment extends BaseFragment implements View.OnClickListener,
        AliPayManager.AliPayResultListener {

    private String payNo;
    private float payMoney;
    /**
     * Blocks double submission: it is set before the request and cleared in the listener's
     * onFinish.
     */
    private boolean isPaying;

    /**
     * Only the back and pay buttons get listeners in this class, so payType keeps its initial
     * Alipay value and the request always carries PAY_TYPE_ALI.
     */
    private int payType = PaymentHttpClient.PAY_TYPE_ALI;

    private TextView tvTotalMoney;
    private ImageView alipayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the CashierActivity layout, but only the total-amount row is filled in here.
        View view = inflater.inflate(R.layout.payment_act_pay_modes_layout, null);

        view.findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back finishes the whole hosting Activity, not just this fragment.
                getActivity().finish();
            }
        });


        ((TextView) view.findViewById(R.id.id_title)).setText("收银台");

        tvTotalMoney = (TextView) view.findViewById(R.id.id_total_pay_money);

        alipayView = (ImageView) view.findViewById(R.id.alipay);
        view.findViewById(R.id.alipay_container).setClickable(false);

        view.findViewById(R.id.id_pay_now).setOnClickListener(this);

        // The extra keys here are payNo, amount and walletBat, not the pay_no and pay_money keys
        // that CashierActivity reads. Without extras, payNo stays null and payMoney stays 0.
        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            payNo = getActivity().getIntent().getExtras().getString("payNo");
            payMoney = getActivity().getIntent().getExtras().getFloat("amount");

            // Amount still to pay after deducting the wallet balance
            float walletBat = getActivity().getIntent().getExtras().getFloat("walletBat");
            // For example, amount 100 and walletBat 30.5 give a difference of 69.5. That value is
            // turned into a string by StringFormatUtils and parsed back, so both the shown and the
            // sent amount follow that formatting.
            payMoney = Float.parseFloat(StringFormatUtils.getFormatedDoubleString(payMoney - walletBat));
        }


        // The float is concatenated directly, so it shows as, for example, "¥ 69.5".
        tvTotalMoney.setText("¥ " + payMoney);
        showWhichChoose();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_pay_now:
                if (!isPaying) {
                    isPaying = true;
                    PaymentHttpClient
                            .chargeApiCashierMobilePayReq(payNo, payType, new BaseHttpResponseListener() {
                                        @Override
                                        public void onStart() {
                                            showLoadingDialog("");
                                        }

                                        @Override
                                        public void onSuccess(byte[] responseBody) {
                                            // Validation matches CashierActivity: a null body, an
                                            // unparsable package or pay response, or ERROR status
                                            // each show a failure dialog and return before any SDK
                                            // call.
                                            if (responseBody == null) {
                                                showInfoDialog("支付失败");
                                                return;
                                            }

                                            PaymentFrame.Package pack = null;
                                            PaymentStub.CmdChargeApiCashierMobilePayResp resp = null;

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

                                            // The server's error message is preferred; the generic
                                            // text is shown only when that message is empty.
                                            if (pack.getStatus() == PaymentFrame.CMDResultStatus.ERROR) {
                                                if (TextUtils.isEmpty(resp.getErrorMessage())) {
                                                    showInfoDialog("支付失败");
                                                } else {
                                                    showInfoDialog(resp.getErrorMessage());
                                                }
                                                return;
                                            }

                                            if (payType == PaymentHttpClient.PAY_TYPE_ALI) {
                                                // The fragment registers itself as the result
                                                // listener, so AliPayManager reports back to
                                                // payResult below; getActivity() supplies the
                                                // context.
                                                AliPayManager.getInstance(getActivity(), CashierFragment.this).pay(resp.getBizObject(),
                                                        resp.getBizObject(), String.valueOf(payMoney), payNo,
                                                        String.valueOf(payMoney), resp.getNotifyUrl());

                                            } else if (payType == PaymentHttpClient.PAY_TYPE_WEIXIN) {
                                                PayReq req = new PayReq();

                                                req.appId = resp.getWechatPayParam().getAppid();
                                                req.partnerId = resp.getWechatPayParam().getPartnerid();
                                                req.prepayId = resp.getWechatPayParam().getPrepayid();
                                                req.nonceStr = resp.getWechatPayParam().getNoncestr();
                                                req.timeStamp = resp.getWechatPayParam().getTimestamp();
                                                // The package value is a fixed literal; all
                                                // remaining fields come from the server response.
                                                req.packageValue = "Sign=WXPay";
                                                req.sign = resp.getWechatPayParam().getSign();

                                                WeixinPayManager.startWXPay(req);
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            showInfoDialog("支付失败");
                                        }

                                        @Override
                                        public void onFinish() {
                                            // Runs after both success and error. It re-enables the
                                            // pay button and closes the loading dialog opened in
                                            // onStart.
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
     * Has no body here, so the call from onCreateView changes no view state.
     */
    public void showWhichChoose() {
    }

    @Override
    public void payResult(boolean success) {
        if (success) {
            showShortToast("支付成功");
            // On success the whole hosting Activity is closed; unlike CashierActivity, there is no
            // jump-type handling.
            getActivity().finish();
        } else {
            showInfoDialog("支付失败");
        }
    }
}
