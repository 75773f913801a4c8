// Stands in for the original developer's helper library (com.alanyan), which is served nowhere.
package com.alanyan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标题栏：每页一个文字 tab，点击切换页面，当前页加下划线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface IconTabProvider {
		int getPageIconResId(int position);
	}

	private static final int COLOR_SELECTED = 0xFF2BA245;
	private static final int COLOR_NORMAL = 0xFF666666;

	private final LinearLayout mTabs;
	private final Paint mPaint = new Paint();
	private final int mLineHeight;
	private ViewPager mPager;
	private int mCurrent;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPaint.setColor(COLOR_SELECTED);
		mLineHeight = (int) (3 * getResources().getDisplayMetrics().density);
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		notifyDataSetChanged();
	}

	/** 重新读取各页标题 */
	public void notifyDataSetChanged() {
		mTabs.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			if (adapter instanceof IconTabProvider) {
				tab.setCompoundDrawablesWithIntrinsicBounds(0, ((IconTabProvider) adapter).getPageIconResId(i), 0, 0);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		select(mPager.getCurrentItem());
	}

	private void select(int position) {
		mCurrent = position;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			((TextView) mTabs.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabs.getChildAt(mCurrent);
		if (tab != null) {
			canvas.drawRect(tab.getLeft(), getHeight() - mLineHeight, tab.getRight(), getHeight(), mPaint);
		}
	}
}
