/*
 * Converts between millisecond timestamps and display text: fixed-pattern formatting, a relative
 * "time ago" label, and parsing text back to a stamp.
 */
package com.common.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

	/**
	 * Millisecond constants. DAY_IN_MILLIS is 86,400,000 and still fits in int arithmetic.
	 */
	public static long SECOND_IN_MILLIS = 1 * 1000;

	public static long MINUTE_IN_MILLIS = 60 * 1000;

	public static long HOUR_IN_MILLIS = 60 * 60 * 1000;

	public static long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

	// 用户友好 时间显示
	public static String getFormatedDate(Long currentmills, String format) {

		// A null stamp returns this error text without formatting; formatting uses the China
		// locale.
		String dateStr = "获取时间错误";

		if (currentmills != null) {

			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
			Date date = new Date(currentmills);
			dateStr = sdf.format(date);
		}

		return dateStr;
	}
	
	public static String getCircleDate(long mills){
		
		long curStamp = System.currentTimeMillis();
		String result;
		
		Date curDate = new Date(curStamp); 
		
		// The gap is now minus mills, split into whole days; e.g. 90 minutes ago gives days 0 and
		// hour 1, so "1小时前", while 40 days ago falls through to the date branch.
		long gap = curStamp - mills;
		int days = (int)(gap/DAY_IN_MILLIS);
		
		// Times up to a day ahead give a negative gap that truncates to zero days and reads as
		// "现在"; times further ahead reach the error text.
		if(days == 0){
			int hour = (int)(gap/HOUR_IN_MILLIS);
			if(hour > 0 ){
				result = String.valueOf(hour)+"小时前";
			}else{
				int min = (int)(gap/MINUTE_IN_MILLIS);
				if(min>0){
					result = String.valueOf(min)+"分钟前";
				}else{
					result = "现在";
				}
			}
		}else if(days == 1){
			result = "昨天";
		}else if(days > 1 && days <29){
			result = String.valueOf(days)+"天前";
		}else if(days >= 29){
			Date date = new Date(mills);
			int year = date.getYear();
			int curYear = curDate.getYear(); 
			// getYear counts years since 1900 for both dates, so this is still a same-year test,
			// and a same-year date drops the year from the label.
			if(curYear == year){
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日",Locale.CHINA);
				result = sdf.format(date);
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
				result = sdf.format(date);
			}
			
		}else{
			result = "时间解析错误";
		}
		
		return result;
	}

	/**
	 * 解析时间格式为时间戳 <br/>
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getStamp(String formatedDate, String format) {
		long stamp = 0;
		// Blank, null or literal "null" input, and any parse failure, return 0; the pattern uses
		// the device default locale.
		if (!Util.isStringEmptyOrNull(formatedDate)) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			try {
				stamp = sdf.parse(formatedDate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return stamp;
	}

}
