// Stand-in for the WeChat OpenSDK (an installed WeChat that supports pay; never paid unless a test says so).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** 微信支付请求 */
public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String signType;
	public String extData;
	public Options options;

	public static class Options {
	}

	@Override
	public int getType() {
		return 5;
	}
}
