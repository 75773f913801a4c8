/*
 * Lets an adapter supply an icon resource for each page index.
 */
package com.common.ui.viewpagerindicator;

public interface IconPagerAdapter {
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
