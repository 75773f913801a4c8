/*
 * Tests the screen that lists activities in two tabs of a ViewPager: ongoing ones for the current
 * city and ended ones for all cities. start() builds the screen with a page_index extra. tab()
 * reads a page's text through the fragment tag that FragmentPagerAdapter gives each page. The
 * tests also cover switching tabs, opening an activity's detail, a city with no ongoing activity,
 * and recreating the screen.
 */
package com.module.home.ui.act;

import static com.module.base.ui.act.BaseDetailActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.module.AppTestSupport;
import com.module.BasicInfoCookie;
import com.module.base.ui.act.BaseActionDetailActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ongoing activities of the current city and ended ones of every city, in two tabs. */
@RunWith(RobolectricTestRunner.class)
public class MoreActionActivityTest extends AppTestSupport {

	@Test
	public void theTabsListOngoingActivitiesHereAndEndedOnesEverywhere() {
		BasicInfoCookie.getInstance().changeCity("苏州市");
		// A null page_index leaves the pager on tab 0, the ongoing tab, in contrast with the "0"
		// used below.
		MoreActionActivity more = start(null);
		waitFor(() -> tab(more, 0).contains("创业沙龙：产品从0到1") && tab(more, 0).contains("硬件团队投融资对接会"));
		assertFalse(tab(more, 0).contains("浦东开发者大会"));
		assertFalse(tab(more, 0).contains("创客邦周年开放日"));
		// Tapping the tab label must move the pager to page 1, as the assertion below confirms.
		click(more, "已结束");
		waitFor(() -> tab(more, 1).contains("创客邦周年开放日") && tab(more, 1).contains("设计思维工作坊"));
		assertFalse(tab(more, 1).contains("硬件团队投融资对接会"));
		assertEquals(1, ((ViewPager) more.findViewById(R.id.viewpager)).getCurrentItem());
		click(more, "设计思维工作坊");
		// The detail screen must get the ended activity's id as a long "activityid" extra; the
		// default of 0 would show that the extra is missing.
		assertEquals(5005, next(more, BaseActionDetailActivity.class).getIntent().getLongExtra("activityid", 0));
	}

	@Test
	public void aPageIndexOpensTheEndedTabAndACityWithNothingOngoingSaysSo() {
		BasicInfoCookie.getInstance().changeCity("南京市");
		// The string "0" opens page 1, so page_index is not the tab index itself.
		MoreActionActivity more = start("0");
		assertEquals(1, ((ViewPager) more.findViewById(R.id.viewpager)).getCurrentItem());
		waitFor(() -> tab(more, 1).contains("创客邦周年开放日"));
		click(more, "进行中");
		waitFor(() -> tab(more, 0).contains("暂无正在进行中的活动"));
	}

	@Test
	public void theEndedTabStillListsEndedActivitiesAfterRecreation() {
		BasicInfoCookie.getInstance().changeCity("南京市");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActionActivity.class).putExtra("page_index", "0");
		// recreate() rebuilds the activity after setup, and the ended tab must load its list
		// again.
		MoreActionActivity more = Robolectric.buildActivity(MoreActionActivity.class, intent).setup().recreate().get();
		waitFor(() -> tab(more, 1).contains("创客邦周年开放日"));
	}

	/** The texts of a tab's page. */
	private static String tab(MoreActionActivity more, int index) {
		// The tag has the form "android:switcher:" + pager id + ":" + index, as
		// FragmentPagerAdapter names its pages; findFragmentByTag gives null for a page not yet
		// created.
		return texts(more.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index).getView());
	}

	private static MoreActionActivity start(String pageIndex) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActionActivity.class).putExtra("page_index", pageIndex);
		return Robolectric.buildActivity(MoreActionActivity.class, intent).setup().get();
	}
}
