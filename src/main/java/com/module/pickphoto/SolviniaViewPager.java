/*
 * A ViewPager whose swiping can be switched off: while enableScroll is false it neither handles
 * nor intercepts touches, letting them reach its children.
 */
package com.module.pickphoto;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SolviniaViewPager extends ViewPager {
	
	public SolviniaViewPager(Context context) {
		super(context);
	}

	public SolviniaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Starts false, so paging by touch stays off until setEnableScroll(true) is called.
	 */
	private boolean enableScroll;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isEnableScroll() ? super.onTouchEvent(event) : false;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isEnableScroll() ? super.onInterceptTouchEvent(event) : false;
	}
	public boolean isEnableScroll() {
		return enableScroll;
	}
	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}
	
}
