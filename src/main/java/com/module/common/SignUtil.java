/*
 * Hashes a byte array with MD5 and returns the digest as hex text.
 */
package com.module.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 数据包签名: 消息体字节的MD5 (32位小写十六进制), 放在accessToken中
 */
public class SignUtil {

	public static String signature(byte[] body) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(body);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops sign extension, so the byte -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
