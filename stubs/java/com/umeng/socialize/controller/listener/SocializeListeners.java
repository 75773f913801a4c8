// Stand-in for the UMeng share SDK (an installed WeChat, as the OpenSDK stand-in plays): keeps what is shared.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {

		void onStart();

		/** eCode 200 为成功 */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
