/*
 * Wraps and unwraps the package frame used by OpenDoorHttpClient. Encoding sets an Android device
 * header and the command, and carries the serialized request body as extension data; decoding
 * parses a response back into a Package.
 */
package com.module.opendoor.http;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pb.opendoor.OpenDoorFrame;

public class OpenDoorPBFrameUtils {

    /**
     * 构建 protobuffer
     */
    public static OpenDoorFrame.Package encodeBasePBFrame(ByteString bodyBytes,
                                                          OpenDoorFrame.Command command) {
        OpenDoorFrame.PackageHeader.Builder headerBuilder =
                OpenDoorFrame.PackageHeader.newBuilder();
        headerBuilder.setDevice(OpenDoorFrame.PackageDevice.MOBILE_ANDROID);
        OpenDoorFrame.PackageCommand.Builder commandBuilder =
                OpenDoorFrame.PackageCommand.newBuilder();
        commandBuilder.setCommand(command);
        OpenDoorFrame.Package.Builder packageBuilder
                = OpenDoorFrame.Package.newBuilder();
        packageBuilder.setPackageCommand(commandBuilder);
        packageBuilder.setPackageHeader(headerBuilder);
        // The body goes in as opaque bytes, so the receiver must read the command to know which
        // message type to parse from it.
        packageBuilder.setPackageExtData(bodyBytes);
        return packageBuilder.build();
    }

    /**
     * 解析protobuffer
     */
    public static OpenDoorFrame.Package decodeBasePBFrame(byte[] bytes) {
        OpenDoorFrame.Package responsePackage = null;
        try {
            responsePackage = OpenDoorFrame.Package.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return responsePackage;
    }


}
