/*
 * Builds protobuf requests for the payment and charge services and posts them as raw bytes. Each
 * public request method fills a PaymentStub message and serialises it into the ext data of a
 * PaymentFrame.Package, whose header carries the command and the Request type. send posts that
 * package to the given URL with the application context. Parsing the response is left to the
 * caller's listener.
 */
package com.module.payment;

import android.content.Context;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.pb.payment.PaymentFrame;
import com.pb.payment.PaymentStub;

public class PaymentHttpClient extends BaseHttpClient {

    private static final String PAY_URL = "https://api.core.service.example/api/cashier/cmd";
    private static final String BASE_URL = "https://charge.service.example/api/charge/cmd";

    /**
     * Sent as payType in the cashier request; the cashier screens also compare against these
     * values to pick the payment SDK.
     */
    public static final int PAY_TYPE_ALI = 2;
    public static final int PAY_TYPE_WEIXIN = 4;

    /**
     * methodName receives the full target URL, which is passed on as the first argument of
     * BaseHttpClient.post.
     */
    private static void send(String methodName, PaymentFrame.Command command,
                             ByteString extData, Context context,
                             BaseHttpResponseListener responseHandler) {
        PaymentFrame.Package pack = getPayPackage(command, extData);
        BaseHttpClient.post(methodName, pack.toByteArray(), "application/octet-stream", responseHandler, MyApplication.getApp(), null);
    }

    /**
     * Public so that callers can build the same envelope; the header marks every package built
     * here as a Request.
     */
    public static PaymentFrame.Package getPayPackage(PaymentFrame.Command command, ByteString extData) {
        PaymentFrame.PackageCommand.Builder headerBuilder = PaymentFrame.PackageCommand.newBuilder();
        headerBuilder.setCommand(command);
        headerBuilder.setType(PaymentFrame.CommandType.Request);

        PaymentFrame.Package.Builder builder = PaymentFrame.Package.newBuilder();
        builder.setPackageCommand(headerBuilder.build());
        builder.setPackageExtData(extData);
        return builder.build();
    }

    public static void chargeApiCashierMobilePayReq(String payNo, int payType, BaseHttpResponseListener responseHandler) {
        PaymentStub.CmdChargeApiCashierMobilePayReq.Builder builder = PaymentStub.CmdChargeApiCashierMobilePayReq.newBuilder();
        builder.setPayNo(payNo);
        builder.setPayType(payType);
        // The app key is read from string resources, not passed in by the caller.
        builder.setAppKey(MyApplication.getApp().getString(R.string.pay_app_key));

        send(PAY_URL, PaymentFrame.Command.ChargeApiCashierMobilePayRegiste, builder.build().toByteString(),
                MyApplication.getApp(), responseHandler);
    }

    public static void getUserAccount(PaymentStub.CurrencyType type, BaseHttpResponseListener responseHandler) {
        // When no user info is present, nothing is sent and the listener is never called, so a
        // caller waiting on it gets no callback.
        if (UserCookie.getInstance().getUserInfo() != null) {
            PaymentStub.CmdChargeApiFetchAccountReq.Builder builder = PaymentStub.CmdChargeApiFetchAccountReq.newBuilder();
            builder.setAccountId(UserCookie.getInstance().getUserId());
            // Accounts are always fetched as PERSONAL; only the currency type comes from the
            // caller.
            builder.setAccType(PaymentStub.AccountType.PERSONAL);
            builder.setCurrType(type);
            send(BASE_URL, PaymentFrame.Command.ChargeApiFetchAccountRegiste,
                    builder.build().toByteString(), MyApplication.getApp(),
                    responseHandler);
        }
    }
}
