/*
 * Wraps request bodies in the BBSFrame envelope and parses response frames back into it;
 * GroupHttpClient.send uses the encode side and SuperGroupHttpResponseListener the decode side.
 */
package com.module.group.http;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.module.common.SignUtil;
import com.pb.bbs.BbsFrame.BBSFrame;
import com.pb.bbs.BbsFrame.BBSFrame.Cmd;

public class GroupPBFrameUtils {

    public static BBSFrame encodeGroupPBFrame(ByteString bodyBytes, Cmd cmd) {
        BBSFrame.Builder frameBuilder = BBSFrame.newBuilder().setDevice(BBSFrame.PackageDevice.MOBILE_ANDROID).setCmd(cmd);
        // A null body yields a frame with only device and cmd, with no access token and no body.
        if (bodyBytes != null) {
            ByteString byteString = ByteString.copyFrom(bodyBytes.toByteArray());

            // The access token is the signature of exactly the bytes that are set as the body.
            String accessStr = SignUtil.signature(byteString.toByteArray());
            frameBuilder.setAccessToken(accessStr);
            frameBuilder.setBody(byteString);
        }

        return frameBuilder.build();
    }

    public static BBSFrame decodeGroupPBFrame(byte[] bytes) {
        BBSFrame frame = null;
        try {
            // Malformed bytes are logged and null is returned, so callers must check the result
            // for null.
            frame = BBSFrame.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return frame;
    }
}
