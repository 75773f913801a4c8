/*
 * Validates strings with whole-string regex matches; null or empty input always fails.
 */
package com.module.service.utils;

import android.text.TextUtils;

public class VerificationUtil {

	public static String NUMBER_REGEX = "[0-9]*";
	/**
	 * Eleven digits starting with 1 and a non-zero second digit, so 13912345678 passes and
	 * 10912345678 fails.
	 */
	public static String PHONE_REGEX = "[1][123456789]\\d{9}";  //手机号码
	
	public static boolean verifyPhoneNumber(String phoneNumber){
		if(TextUtils.isEmpty(phoneNumber)){
			return false;
		}
		return phoneNumber.matches(PHONE_REGEX);
	}
	
	
	public static boolean verifyNumber(String number){
		if(TextUtils.isEmpty(number)){
			return false;
		}
		return number.matches(NUMBER_REGEX);
	}
}
