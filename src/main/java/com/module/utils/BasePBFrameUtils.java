/*
 * Builds and parses the Package protobuf frame. Encoding wraps an already serialized body with the
 * given command and a header that marks the device as mobile Android. Decoding parses raw bytes
 * back into a Package.
 */
package com.module.utils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pb.base.BasePBPackageStub;

public class BasePBFrameUtils {

	public static BasePBPackageStub.Package encodeBasePBFrame(ByteString bodyBytes,
			BasePBPackageStub.Command command) {
		BasePBPackageStub.PackageHeader.Builder headerBuilder = BasePBPackageStub.PackageHeader.newBuilder()
				.setDevice(BasePBPackageStub.PackageDevice.MOBILE_ANDROID);
		BasePBPackageStub.PackageCommand.Builder commandBuilder = BasePBPackageStub.PackageCommand.newBuilder()
				.setCommand(command);
		BasePBPackageStub.Package.Builder frameBuilder = BasePBPackageStub.Package.newBuilder()
				.setPackageCommand(commandBuilder)
				.setPackageHeader(headerBuilder)
				.setPackageExtData(bodyBytes);
		return frameBuilder.build();
	}

	/**
	 * Returns null instead of throwing when the bytes are not a valid Package, so callers must
	 * check the result for null.
	 */
	public static BasePBPackageStub.Package decodeBasePBFrame(byte[] bytes) {
		BasePBPackageStub.Package frame = null;
		try {
			frame = BasePBPackageStub.Package.parseFrom(bytes);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return frame;
	}

}
