// Stand-in for the WeChat OpenSDK (no WeChat app on this machine): not installed, nothing is sent.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
