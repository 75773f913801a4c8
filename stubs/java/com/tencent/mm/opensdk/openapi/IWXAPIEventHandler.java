// Stand-in for the WeChat OpenSDK (an installed WeChat that supports pay; never paid unless a test says so): the callback interface.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onResp(BaseResp resp);
}
