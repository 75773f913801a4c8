/*
 * Builds an Alipay order string, runs PayTask on a worker thread, and posts a true or false result
 * to the listener on the main thread. getInstance returns a new manager, bound to one activity and
 * listener, on each call.
 */
package com.module.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付工具类：拼订单信息交给支付宝客户端，结果"resultStatus={9000}"为支付成功，在主线程回调。
 */
public class AliPayManager {
    public static final String ALI_PAY_PARTNER = "YOUR_ALI_PAY_PARTNER";
    public static final String ALI_PAY_SELLER = "YOUR_ALI_PAY_SELLER";

    public interface AliPayResultListener {
        void payResult(boolean success);
    }

    private Activity activity;
    private AliPayResultListener listener;

    public static AliPayManager getInstance(Activity activity, AliPayResultListener listener) {
        AliPayManager manager = new AliPayManager();
        manager.activity = activity;
        manager.listener = listener;
        return manager;
    }

    /**
     * 订单金额用totalFee
     */
    public void pay(String subject, String body, String price, String outTradeNo, String totalFee, String notifyUrl) {
        // Key-value pairs are joined with &, each value wrapped in double quotes.
        final String orderInfo = "partner=\"" + ALI_PAY_PARTNER + "\"&seller_id=\"" + ALI_PAY_SELLER
                + "\"&out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + totalFee + "\"&notify_url=\"" + notifyUrl
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        // Created on the calling thread but bound to the main looper, so the post below runs the
        // listener on the main thread wherever pay was called from.
        final Handler handler = new Handler(Looper.getMainLooper());
        // PayTask.pay会一直等到支付结束，不能在主线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(activity).pay(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.payResult("9000".equals(getResultStatus(result)));
                    }
                });
            }
        }).start();
    }

    /**
     * Splits the result on ; and takes the text between the braces of the resultStatus part.
     * Example: "resultStatus={9000};memo={}" gives "9000". A null result, or one with no such
     * part, gives null, which pay reports as false.
     */
    private static String getResultStatus(String result) {
        if (result != null) {
            for (String part : result.split(";")) {
                if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                    return part.substring("resultStatus={".length(), part.length() - 1);
                }
            }
        }
        return null;
    }
}
