/*
 * Launches a WeChat Pay request from a prepared PayReq and appends a text record of it to a log
 * file. startWXPay first checks, on a separate API instance, that the WeChat client is installed
 * and supports payment, and otherwise shows a toast and returns. Only then does it create and
 * register the shared api instance, send the request and write the log entry.
 */
package com.module.payment;

import android.widget.Toast;

import com.common.MyApplication;
import com.common.utils.FileUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 微信支付工具类
 */
public class WeixinPayManager {
      public static final String WX_PAY_APP_ID = "YOUR_WX_APP_ID";
      public static final String WX_PAY_PARTNERID = "YOUR_WX_PARTNER_ID";


    /**
     * Set only by startWXPay after both checks pass, so it stays null until a payment is actually
     * sent.
     */
    private static IWXAPI api;

    public static void startWXPay(final PayReq req) {
        IWXAPI weixin = WXAPIFactory.createWXAPI(MyApplication.getApp(), WX_PAY_APP_ID);
        if (!weixin.isWXAppInstalled()) {
            Toast.makeText(MyApplication.getApp(), "未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean isPaySupported = weixin.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
        if (!isPaySupported) {
            Toast.makeText(MyApplication.getApp(),
                    "您的微信版本不支持支付，请升级至最新版本", Toast.LENGTH_SHORT).show();
            return;
        }
        api = WXAPIFactory.createWXAPI(MyApplication.getApp(), WX_PAY_APP_ID);
        api.registerApp(WX_PAY_APP_ID);
        // The log entry has a millisecond timestamp prefix followed by the request fields. It is
        // built before sending but written to the file after sendReq.
        String data = System.currentTimeMillis() + ":{appId:" + req.appId + ",nonceStr:" + req.nonceStr +
                ",partnerId:" + req.partnerId + ",prepayId:" + req.prepayId + ",sign:" + req.sign + ",signType:" +
                req.signType + ",options:" + req.options + ",timeStamp" + req.timeStamp + ",extData:" + req.extData + ",type:" + req.getType() + "}";
        api.sendReq(req);
        try {
            File log = FileUtil.createFileInDefaultPath("wxpay_log.txt");
            // Mode "rwd" opens the file for reading and writing and creates it if missing. Seeking
            // to the current length makes each write append after earlier entries, with no
            // separator added between them.
            RandomAccessFile randomFile = new RandomAccessFile(log, "rwd");
            long fileLength = log.length();
            randomFile.seek(fileLength);
            randomFile.write(data.getBytes());
            randomFile.close();
        } catch (IOException e) {
            Toast.makeText(MyApplication.getApp(), "write file exception", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
