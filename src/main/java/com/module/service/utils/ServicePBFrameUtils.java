/*
 * Builds and parses OServiceFrame envelopes. Encoding stamps the current user id, an Android
 * device tag, the command and the device IP, and signs the body when one is given. Decoding
 * returns the parsed frame, or null for malformed bytes.
 */
package com.module.service.utils;

import com.common.utils.IPAddressUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.module.UserCookie;
import com.module.common.SignUtil;
import com.pb.oservice.OServiceStub.OServiceFrame;
import com.pb.oservice.OServiceStub.OServiceFrame.Cmd;
import com.pb.oservice.OServiceStub.OServiceFrame.PackageDevice;

/**
 * 打包pb实体的数据包
 */
public class ServicePBFrameUtils {

    /**
     * 封装打包Service数据包
     *
     * @param bodyBytes 请求消息体，null时为空包
     * @param cmd       请求类型
     * @return
     */
    public static OServiceFrame encodeServicePBFrame(ByteString bodyBytes, Cmd cmd) {
        OServiceFrame.Builder frameBuilder = OServiceFrame.newBuilder()
                .setUid(UserCookie.getInstance().getUserId())
                .setDevice(PackageDevice.MOBILE_ANDROID)
                .setCmd(cmd)
                .setIp(IPAddressUtils.getIPAddress(true));
        // A null body gives a frame with neither body nor access token. Otherwise the token is the
        // signature of the exact bytes placed in the body, so the signature and the body match.
        if (bodyBytes != null) {
            ByteString byteString = ByteString.copyFrom(bodyBytes.toByteArray());
            String accessStr = SignUtil.signature(byteString.toByteArray());
            frameBuilder.setAccessToken(accessStr);
            frameBuilder.setBody(byteString);
        }

        return frameBuilder.build();
    }

    /**
     * 解析service包
     * @param bytes
     * @return
     */
    public static OServiceFrame decodeServicePBFrame(byte[] bytes) {
        OServiceFrame frame = null;
        try {
            frame = OServiceFrame.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return frame;
    }
}
