// Stand-in for the WeChat OpenSDK (an installed WeChat that supports pay; never paid unless a test says so).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
