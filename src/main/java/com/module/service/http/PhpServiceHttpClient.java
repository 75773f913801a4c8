/*
 * Sends a user's appeal about an order to the PHP service as a protobuf frame over HTTP. `appeal`
 * builds a save-appeal request from the content, the current park ID, the user ID and the order
 * UUID. It stores that request's bytes as the frame's extension data and tags the frame with the
 * matching command. It then posts the serialized frame as an octet stream, and the caller's
 * listener receives the raw reply.
 */
package com.module.service.http;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.common.MyApplication;
import com.module.UserCookie;
import com.pb.php.PhpServe;
import com.pb.php.PhpServiceFrame;

public class PhpServiceHttpClient extends BaseHttpClient {

    public static String PHP_SERVICE_PB_BASE_URL = "http://service.vendor.example/api/index";

    public static void appeal(String orderUuid, String content, BaseHttpResponseListener responseHandler) {
        // With no user info stored, the method returns without sending, so the listener is never
        // called.
        if (UserCookie.getInstance().getUserInfo() != null) {
            PhpServe.PBServeSaveAppealReq req = PhpServe.PBServeSaveAppealReq.newBuilder()
                    .setContent(content)
                    .setParkId(UserCookie.getInstance().getUserCurrentParkId())
                    .setUid(UserCookie.getInstance().getUserId())
                    .setOrderUUid(orderUuid)
                    .build();
            PhpServiceFrame.PBPHPFrame.Builder frameBuilder = PhpServiceFrame.PBPHPFrame.newBuilder();
            frameBuilder.setCmd(PhpServiceFrame.PBPHPFrame.Cmd.Cmd_PBServeSaveAppealReq);
            frameBuilder.setUid(UserCookie.getInstance().getUserId());
            frameBuilder.setExtensionData(req.toByteString());
            PhpServiceHttpClient.post(PHP_SERVICE_PB_BASE_URL, frameBuilder.build().toByteArray(),
                    "application/octet-stream", responseHandler, MyApplication.getApp(), null);
        }
    }
}
