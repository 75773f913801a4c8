/*
 * Wraps and unwraps the StoreFrame envelope used by mall requests and responses.
 */
package com.module.pickarea;

import com.common.utils.IPAddressUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pb.oshop.OStoreFrame;

public class PickAreaPBFrameUtils {

    public static OStoreFrame.StoreFrame encodeMallPBFrame(ByteString body, OStoreFrame.StoreFrame.Cmd cmd) {
        // Each outgoing frame carries the command, the device's IP address and an Android device
        // marker alongside the body.
        return OStoreFrame.StoreFrame.newBuilder().setBody(body).setCmd(cmd).setIp(IPAddressUtils.getIPAddress(true)).setDevice(OStoreFrame.StoreFrame.PackageDevice.MOBILE_ANDROID).build();
    }

    public static OStoreFrame.StoreFrame decodeMallPBFrame(byte[] data) {
        OStoreFrame.StoreFrame frame = null;
        try {
            frame = OStoreFrame.StoreFrame.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return frame;
    }

}
