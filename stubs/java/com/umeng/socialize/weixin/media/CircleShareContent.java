// Stand-in for the UMeng share SDK (an installed WeChat, as the OpenSDK stand-in plays): keeps what is shared.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/** 微信朋友圈分享内容 */
public class CircleShareContent extends BaseShareContent {
}
