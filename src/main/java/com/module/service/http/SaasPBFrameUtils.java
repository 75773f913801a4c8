/*
 * Wraps a protobuf body in a SaasFrame envelope for sending, and parses received frames back.
 * Encoding stamps the Android mobile device, the command and the device IP, and signs any body.
 */
package com.module.service.http;

import com.common.utils.IPAddressUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.module.common.SignUtil;
import com.pb.saas.SaasStubFrame;

public class SaasPBFrameUtils {

    public static SaasStubFrame.SaasFrame encodeSaasPBFrame(ByteString body, SaasStubFrame.SaasFrame.Cmd cmd) {
        SaasStubFrame.SaasFrame.Builder frameBuilder = SaasStubFrame.SaasFrame.newBuilder();
        frameBuilder.setDevice(SaasStubFrame.SaasFrame.PackageDevice.MOBILE_ANDROID);
        frameBuilder.setCmd(cmd);
        frameBuilder.setIp(IPAddressUtils.getIPAddress(true));

        // With a null body, the frame carries neither a body nor an access token.
        if (body != null) {
            // sign the body and attach it as the access token
            ByteString byteString = ByteString.copyFrom(body.toByteArray());
            String accessStr = SignUtil.signature(byteString.toByteArray());
            frameBuilder.setAccessToken(accessStr);
            frameBuilder.setBody(byteString);
        }
        return frameBuilder.build();
    }

    public static SaasStubFrame.SaasFrame decodeSaasPBFrame(byte[] frameBytes) {
        SaasStubFrame.SaasFrame frame = null;
        try {
            frame = SaasStubFrame.SaasFrame.parseFrom(frameBytes);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        // Null when the bytes do not parse, so callers must check before use.
        return frame;
    }
}
