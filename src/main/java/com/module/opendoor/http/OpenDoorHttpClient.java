/*
 * Requests a door-open key from the IoT service. requestForOpenDoorKey puts the device MAC, the
 * guard key bytes and the user id into an IOTApiDeviceOpenReq. send wraps any request body in the
 * package frame from OpenDoorPBFrameUtils and posts it as an octet-stream to the single endpoint.
 */
package com.module.opendoor.http;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.module.UserCookie;
import com.pb.opendoor.OpenDoorBody;
import com.pb.opendoor.OpenDoorFrame;

public class OpenDoorHttpClient extends BaseHttpClient {

    public static final String PB_BASE_URL = "https://iot.example/api/guard/cmd";

    /**
     * 获取开门密钥
     */
    public static void requestForOpenDoorKey(String deviceMac,
                                             ByteString guardKey,
                                             BaseHttpResponseListener
                                                     httpResponseListener) {
        // Without user info the method returns before sending, so the listener receives no
        // callback at all.
        if (UserCookie.getInstance().getUserInfo() == null)
            return;
        OpenDoorBody.IOTApiDeviceOpenReq req = OpenDoorBody.IOTApiDeviceOpenReq
                .newBuilder()
                .setDeviceMac(deviceMac)
                .setGuardKey(guardKey)
                .setUid(UserCookie.getInstance().getUserId())
                .build();
        send(req.toByteString(),
                OpenDoorFrame.Command.IOTApiDeviceOpenRegiste,
                httpResponseListener);
    }
    /**
     * 发送数据
     */
    public static void send(ByteString req,
                             OpenDoorFrame.Command command,
                             BaseHttpResponseListener httpResponseListener) {
        // Every command goes to the same URL; the command set in the frame is what tells the
        // server which operation the body holds.
        post(PB_BASE_URL,
                OpenDoorPBFrameUtils.encodeBasePBFrame(req, command)
                        .toByteArray(),
                "application/octet-stream",
                httpResponseListener,
                MyApplication.getApp(), null);
    }



}
