/*
 * Records app usage counts with the Umeng analytics SDK. Each public method reports one fixed
 * event ID with a value of 1 against the application context, and holds no state between calls.
 */
package com.common.utils;

import com.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计事件
 *
 */
public class UMengEvent {

	/**
	 * These strings, not the constant names, are the event IDs actually sent, so changing one
	 * reports counts under a new ID.
	 */
	private static final String COMPLAIN="complain";
	private static final String DECORATION="decoration";
	private static final String MALL="mall";
	private static final String LOGIN = "login";
	private static final String OPEN = "open";
	private static final String OPEN_SUCCESS="open_success";
	private static final String PROPERTY="property";
	private static final String PROPERTY_PAYMENT="property_payment";
	private static final String SERVICE = "service";
	private static final String PARKING_PAYMENT = "parking_payment";
	private static final String MEETINGROOM="meetingroom";
	
	/**
	 * Sends no extra attributes (a null map) and a value of 1, so each call adds exactly one to
	 * the event's count.
	 */
	private static void umengCountEvent(String eventId){
		MobclickAgent.onEventValue(MyApplication.getApp(),eventId,null,1);
	}
	/**
	 * 投诉
	 */
	public static void eventComplain(){
		umengCountEvent(COMPLAIN);
	}
	/**
	 * 装修点击次数
	 */
	public static void eventDecoration (){
		umengCountEvent(DECORATION);
	}
	/**
	 * 商城点击次数
	 */
	public static void eventMall(){
		umengCountEvent(MALL);
	}
	/**
	 * 登陆点击次数
	 */
	public static void eventLogin(){
		umengCountEvent(LOGIN);
	}
	/**
	 * 电子门禁点击次数
	 */
	public static void eventOpen(){
		umengCountEvent(OPEN);
	}
	/**
	 * 门禁开门
	 */
	public static void eventOpenSuccess(){
		umengCountEvent(OPEN_SUCCESS);
	}
	/**
	 * 物业点击次数
	 */
	public static void eventProperty(){
		umengCountEvent(PROPERTY);
	}
	/**
	 * 物业缴费
	 */
	public static void eventPropertyPayment(){
		umengCountEvent(PROPERTY_PAYMENT);
	}
	/**
	 * 服务点击
	 */
	public static void eventService(){
		umengCountEvent(SERVICE);
	}
	/**
	 * 车位缴费
	 */
	public static void eventParkingPayment(){
		umengCountEvent(PARKING_PAYMENT);
	}
	
	/**
	 * 会议室预定
	 */
	public static void eventMeetingRoom(){
		umengCountEvent(MEETINGROOM);
	}
	
}
