/*
 * Covers the start of the app. On first run WelcomePagerActivity shows a three-page pager, and its
 * last page's start button clears the first-run flag and opens MainActivity. Once the flag is
 * false, it forwards to MainActivity at once. The main screen's bottom radio buttons switch
 * between fragments tagged "0", "1" and "2" and hide the others. shown() idles the main looper
 * before looking, because fragment transactions run on it.
 */
package com.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.module.AppTestSupport;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;
import com.module.base.ui.fragment.BaseActionFragment;
import com.module.home.ui.frag.MainFragment;
import com.module.service.ui.ServiceMainFragment;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run welcome, the later starts and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePagerActivityTest extends AppTestSupport {

	@Test
	public void firstRunShowsWelcomeAndItsLastPageOpensMain() {
		WelcomePagerActivity welcome = Robolectric.buildActivity(WelcomePagerActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The start button is on the last page, index 2 of 3; idling lets the pager settle before
		// the click.
		pager.setCurrentItem(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		welcome.findViewById(R.id.start).performClick();

		// The click stores the first-run flag as false, which is what makes later starts skip the
		// pager.
		assertFalse(UserCookieSharePreference.getIsFirst());
		assertTrue(welcome.isFinishing());
		AppTestSupport.next(welcome, MainActivity.class);
	}

	@Test
	public void laterRunsGoStraightToMainWhoseTabsSwitch() {
		// Set before the activity is built, because the check happens during its creation.
		UserCookieSharePreference.saveIsFirst(false);
		WelcomePagerActivity welcome = Robolectric.buildActivity(WelcomePagerActivity.class).setup().get();
		assertTrue(welcome.isFinishing());
		MainActivity main = AppTestSupport.next(welcome, MainActivity.class);

		// Tag "1" is the home tab shown first; each click shows its tab's fragment and hides the
		// one shown before.
		assertTrue(shown(main, "1") instanceof MainFragment);
		main.findViewById(R.id.base).performClick();
		assertTrue(shown(main, "0") instanceof BaseActionFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isHidden());
		main.findViewById(R.id.service).performClick();
		assertTrue(shown(main, "2") instanceof ServiceMainFragment);
		main.findViewById(R.id.main).performClick();
		assertTrue(shown(main, "1") instanceof MainFragment);
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.main)).isChecked());
	}

	/**
	 * Returns the fragment with the tag once pending transactions have run, and fails if it is
	 * hidden.
	 */
	private static Fragment shown(MainActivity main, String tag) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
		assertFalse(fragment.isHidden());
		return fragment;
	}
}
