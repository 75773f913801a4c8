/*
 * Draws one dot per ViewPager page and tracks page changes. setViewPager registers a
 * DataSetObserver on the adapter, which triggers relayout and redraw when the page count changes,
 * and installs this view as the pager's page-change listener. Because the pager then holds this
 * view, every pager event is passed on to the listener given through setOnPageChangeListener.
 * currentPage decides which dot is drawn with the fill paint.
 */
package com.common.ui.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一页一个圆点，当前页实心白色，其余半透明灰色。页数取自ViewPager的adapter，adapter数据变化时重画。
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3dp, so on a density-2 screen it is 6px and dot centres sit 18px apart.
		radius = 3 * getResources().getDisplayMetrics().density;
		pagePaint.setColor(0x99BBBBBB);
		fillPaint.setColor(0xFFFFFFFF);
	}

	private int getCount() {
		// Gives zero dots while no pager or adapter is attached.
		return (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets three radii of width, so 5 pages at a 6px radius need 90px plus padding.
		// The height is one diameter plus 1px.
		int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * radius * 3);
		int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float gap = radius * 3;
		// Centres the row. With width 100, gap 18 and 3 dots, the first centre is (100 - 36) / 2 =
		// 32, followed by 50 and 68.
		float x = (getWidth() - gap * (count - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * gap, y, radius, i == currentPage ? fillPaint : pagePaint);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Passing the same pager again does nothing, so the observer is never registered twice for
		// it.
		if (viewPager == view) {
			return;
		}
		viewPager = view;
		// The pager must already have an adapter, because getAdapter() is dereferenced here.
		viewPager.getAdapter().registerDataSetObserver(observer);
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		// Moves the pager as well, so setViewPager must have been called first.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Updates the highlighted dot before passing the event to the outside listener.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
