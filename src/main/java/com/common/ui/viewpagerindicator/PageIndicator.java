/*
 * Declares an indicator bound to a ViewPager that also receives its page-change events and can
 * pass them on to another listener.
 */
package com.common.ui.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void notifyDataSetChanged();

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void setCurrentItem(int item);

}
