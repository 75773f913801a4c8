/*
 * Formats numbers with exactly two decimals, so 3.14159 becomes "3.14" and 5 becomes "5.00", using
 * the default locale's separators.
 */
package com.module.service.utils;

import java.text.DecimalFormat;

public class StringFormatUtils {

	public static String getFormatedDoubleString(double d){
		DecimalFormat df = new DecimalFormat("#################0.00");
		return df.format(d);
	}

	public static String getFormatedFloatString(float f){
		return getFormatedDoubleString(f);
	}
}
