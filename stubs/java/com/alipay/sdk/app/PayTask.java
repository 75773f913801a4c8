// Stand-in for the Alipay client SDK (no Alipay on this machine): answers cancelled (6001) unless a test has set the next payment paid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay 返回支付宝结果串 "resultStatus={...};memo={...};result={...}"：9000 已支付，6001 用户取消（未支付）。
 */
public class PayTask {

	private static boolean sNextPaid;

	public PayTask(Activity activity) {
	}

	/** 测试用：下一次 pay 成功（只用一次） */
	public static void setNextPaid() {
		sNextPaid = true;
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (sNextPaid) {
			sNextPaid = false;
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
