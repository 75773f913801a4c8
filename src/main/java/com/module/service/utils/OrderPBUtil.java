/*
 * Parses protobuf bytes into a payment Package, and finds a message type's static
 * parseFrom(ByteString) by reflection to turn a ByteString into that type. Both methods return
 * null when parsing fails.
 */
package com.module.service.utils;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pb.payment.PaymentFrame;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OrderPBUtil {

	public static PaymentFrame.Package getResponsePackage(byte[] content){
		PaymentFrame.Package responsePackage = null;
		try {
			responsePackage = PaymentFrame.Package.parseFrom(content);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return responsePackage;
	}

	@SuppressWarnings("unchecked")
	public static <T extends GeneratedMessage> T parseResponseToSubObj(ByteString byteString, Class<T> clazz) {
		GeneratedMessage sub = null;

		try {
			// Generated message classes declare parseFrom as static, so invoke gets a null
			// receiver; any lookup or invocation error is printed and null is returned.
			Method method = clazz.getMethod("parseFrom", ByteString.class);
			try {
				sub = (GeneratedMessage) method.invoke(null, byteString);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		return (T) sub;
	}

}
