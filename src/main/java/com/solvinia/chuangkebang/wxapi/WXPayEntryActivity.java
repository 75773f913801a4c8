/*
 * Passes the WeChat pay result on to the cashier. onCreate hands the launching intent to the SDK,
 * which calls onResp on this handler. onResp forwards the response's errCode as an int extra and
 * closes this screen at once.
 */
package com.solvinia.chuangkebang.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.common.ui.BaseActivity;
import com.module.payment.CashierActivity;
import com.module.payment.WeixinPayManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：微信支付完成后打开本页，支付结果 errCode 作为 "payResult" 交给已打开的收银台（其 onNewIntent 处理）。
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent WeChat opened this screen with and reports the response
        // to onResp on this handler.
        WXAPIFactory.createWXAPI(this, WeixinPayManager.WX_PAY_APP_ID).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(this, CashierActivity.class);
        // When a cashier is already in the task, CLEAR_TOP with SINGLE_TOP closes the screens
        // above it and hands it this intent through onNewIntent instead of stacking a second
        // cashier.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("payResult", resp.errCode);
        startActivity(intent);
        finish();
    }
}
