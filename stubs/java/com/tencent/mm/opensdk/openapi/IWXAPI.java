// Stand-in for the WeChat OpenSDK (an installed WeChat that supports pay; never paid unless a test says so).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 本机的微信：已安装、支持支付。sendReq 之后像用户在微信里操作完一样打开应用的 wxapi.WXPayEntryActivity；
 * handleIntent 回答用户取消（未支付），除非测试自己调用了 setNextPaid。
 */
public class IWXAPI {

	private static BaseReq sLastReq;
	private static boolean sNextPaid;

	private final Context context;

	IWXAPI(Context context) {
		this.context = context;
	}

	public boolean isWXAppInstalled() {
		return true;
	}

	public int getWXAppSupportAPI() {
		return Build.PAY_SUPPORTED_SDK_INT;
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(BaseReq req) {
		sLastReq = req;
		Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	/**
	 * Ignores the intent, unlike the OpenSDK, which reads WeChat's reply from it; answers
	 * user-cancel unless setNextPaid was called first, then clears that flag.
	 */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		BaseResp resp = new BaseResp() {
		};
		resp.errCode = sNextPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
		sNextPaid = false;
		handler.onResp(resp);
		return true;
	}

	/** 测试用：下一次支付成功（只用一次） */
	public static void setNextPaid() {
		sNextPaid = true;
	}

	/** 测试用：最近一次 sendReq 的请求 */
	public static BaseReq getLastReq() {
		return sLastReq;
	}
}
