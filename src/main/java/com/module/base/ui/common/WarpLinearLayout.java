/*
 * Places children left to right and starts a new row when the next child would cross the right
 * padding edge. onLayout repeats onMeasure's wrapping test so both passes break rows in the same
 * places, and both skip GONE children.
 */
package com.module.base.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向依次排列子View，一行放不下时换行。
 */
public class WarpLinearLayout extends ViewGroup {

	public WarpLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width sets no limit, so all children stay on one row.
		boolean wrap = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, lineHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// With maxWidth 100, children of 60 and 50 give 60 + 50 > 100, so the second child
			// opens row two. The x > 0 check keeps a child wider than the row alone on its own
			// row.
			if (wrap && x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				height += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			// The measured width is that of the widest row, 60 in the example above.
			width = Math.max(width, x);
		}
		// Adds the height of the last row, which the loop never added.
		height += lineHeight;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Uses the same test against the final right edge, so a layout given more width than
			// it measured can fit more children per row.
			if (x > getPaddingLeft() && x + w > maxRight) {
				y += lineHeight;
				x = getPaddingLeft();
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
