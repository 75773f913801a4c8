// Stand-in for the UMeng share SDK's WeChat callback screen (postShare itself gives WeChat's answer): closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	public void onReq(BaseReq req) {
		finish();
	}

	public void onResp(BaseResp resp) {
		finish();
	}
}
