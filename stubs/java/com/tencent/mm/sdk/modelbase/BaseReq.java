// Stand-in for the old WeChat SDK (no WeChat app on this machine).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
