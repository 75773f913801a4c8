/*
 * Declares no members, so all of its WeChat callback handling comes from WXCallbackActivity.
 */
package com.solvinia.chuangkebang.wxapi;

import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

}
