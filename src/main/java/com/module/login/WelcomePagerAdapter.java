/*
 * Feeds the welcome ViewPager: getCount reports COUNT (3), and getItem maps indexes 0, 1 and 2 to
 * the three welcome fragments in order.
 */
package com.module.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class WelcomePagerAdapter extends FragmentPagerAdapter {

	public static final int COUNT = 3;

	public WelcomePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new WelcomePagerFragment1();
		case 1:
			return new WelcomePagerFragment2();
		case 2:
			return new WelcomePagerFragment3();
		}
		// Any index outside 0–2 also gets the third page.
		return new WelcomePagerFragment3();
	}

	@Override
	public int getCount() {
		return COUNT;
	}

}
