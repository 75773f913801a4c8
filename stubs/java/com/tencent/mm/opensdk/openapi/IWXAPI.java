// Stand-in for the WeChat OpenSDK (no WeChat app on this machine): not installed, nothing is sent.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * 本机没有微信：未安装、不支持支付、注册和发送都失败。支付永远不会成功。
 */
public class IWXAPI {

	private static BaseReq sLastReq;

	public boolean isWXAppInstalled() {
		return false;
	}

	public int getWXAppSupportAPI() {
		return 0;
	}

	public boolean registerApp(String appId) {
		return false;
	}

	public boolean sendReq(BaseReq req) {
		sLastReq = req;
		return false;
	}

	/** 测试用：最近一次 sendReq 的请求 */
	public static BaseReq getLastReq() {
		return sLastReq;
	}
}
