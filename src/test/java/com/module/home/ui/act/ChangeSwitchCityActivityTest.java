/*
 * Tests the city switcher, reached from home or opened directly. In the first test the switcher is
 * opened from home, a city is chosen from the grouped list, home reloads, and the choice survives
 * a restart. The other two tests open the switcher directly and tap the located-city row, once
 * with a fix and once without one. LocationClient.setFix decides what the switcher reports as
 * located, and the @After hook resets it after each test. withText is shared with
 * ChangeProvincesActivityTest.
 */
package com.module.home.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.module.AppTestSupport;
import com.module.BasicInfoCookie;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;
import com.solvinia.chuangkebang.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Changing the current city from home, by the pinyin-grouped list or the located city. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ChangeSwitchCityActivityTest extends AppTestSupport {

	@After
	public void noFix() {
		// Clears the fix so that no located city carries over; the no-fix test depends on this.
		LocationClient.setFix(null);
	}

	@Test
	public void aCityPickedFromTheGroupedListBecomesHomesCity() throws Exception {
		UserCookieSharePreference.saveIsFirst(false);
		// Starting in a different city makes every later assertion about the new city meaningful.
		BasicInfoCookie.getInstance().changeCity("苏州市");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		waitFor(() -> texts(main).contains("创业沙龙：产品从0到1"));
		// The fix is set only after home has loaded, so only the switcher sees it; a fix present
		// at home start leads to the switch prompt covered in MainFragmentTest.
		LocationClient.setFix("南京市");
		main.findViewById(R.id.area).performClick();
		ChangeSwitchCityActivity cities = next(main, ChangeSwitchCityActivity.class);
		waitFor(() -> texts(cities).contains("上海市"));
		assertEquals("南京市", ((TextView) cities.findViewById(R.id.location_city)).getText().toString());
		String list = texts(cities.findViewById(R.id.listview));
		// Each letter header is followed by its cities; inside the S group the expected order is
		// 苏州市 and then 上海市, not alphabetical.
		assertEquals("H\n杭州市\nN\n南京市\nS\n苏州市\n上海市\n", list);

		withText(cities.findViewById(R.id.listview), "上海市").performClick();
		assertTrue(cities.isFinishing());
		home.pause().resume();
		waitFor(() -> texts(main).contains("浦东开发者大会"));
		assertEquals("上海市", ((TextView) main.findViewById(R.id.area)).getText().toString());
		assertFalse(texts(main).contains("创业沙龙"));

		// The base id is read before the restart so it can be compared against the one reloaded
		// afterwards.
		long base = BasicInfoCookie.getInstance().getCurrentCKbase().getBaseId();
		freshApp(); // the app restarts with the city and base it kept
		assertEquals("上海市", BasicInfoCookie.getInstance().getCurrentCity().getCityName());
		assertEquals(base, BasicInfoCookie.getInstance().getCurrentCKbase().getBaseId());
	}

	@Test
	public void tappingTheLocatedCitySwitchesToIt() {
		LocationClient.setFix("南京市");
		ChangeSwitchCityActivity cities = Robolectric.buildActivity(ChangeSwitchCityActivity.class).setup().get();
		waitFor(() -> texts(cities).contains("杭州市"));
		cities.findViewById(R.id.loc_city_container).performClick();
		assertTrue(cities.isFinishing());
		assertEquals("南京市", BasicInfoCookie.getInstance().getCurrentCity().getCityName());
	}

	@Test
	public void withoutAFixTheLocatedRowAsksToPickByHandFromTheList() {
		ChangeSwitchCityActivity cities = Robolectric.buildActivity(ChangeSwitchCityActivity.class).setup().get();
		// With no fix, the located row must show the failure text before it is tapped.
		waitFor(() -> "定位失败".equals(((TextView) cities.findViewById(R.id.location_city)).getText().toString()));
		cities.findViewById(R.id.loc_city_container).performClick();
		assertTrue(dialogText().contains("无法定位城市，请手动选择"));
		assertFalse(cities.isFinishing());
		// The failed located row must not set any city; the current city stays null until one is
		// picked from the list.
		assertEquals(null, BasicInfoCookie.getInstance().getCurrentCity());
		waitFor(() -> texts(cities).contains("杭州市"));
		withText(cities.findViewById(R.id.listview), "杭州市").performClick();
		assertTrue(cities.isFinishing());
		assertEquals("杭州市", BasicInfoCookie.getInstance().getCurrentCity().getCityName());
	}

	/** The shown view under root whose text is the given one. */
	public static View withText(View root, String text) {
		// findViewsWithText with FIND_VIEWS_WITH_TEXT matches any text that contains the search
		// string, ignoring case, and collects only TextViews, so the cast below holds.
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// Only an exact match counts; a longer text that merely contains the search string is
			// skipped. The first exact match in traversal order wins.
			if (((TextView) view).getText().toString().equals(text)) {
				return view;
			}
		}
		// The missing text is reported as a test failure, not returned as null.
		throw new AssertionError("no view shows " + text);
	}
}
