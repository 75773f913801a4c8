/*
 * Checks the base tab's paged list and the province chooser with Robolectric. The first test sets
 * 杭州市 as the current city, opens MainActivity's base tab, and finds the fragment tagged "0". It
 * counts the base names in that fragment's list view before and after tapping the "加载更多" row, and
 * checks the order and the end of paging. The second test opens the province screen, taps a
 * province row, and feeds back a cancelled result from the screen that row started.
 */
package com.module.base.ui.fragment;

import static com.module.home.ui.act.ChangeSwitchCityActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.module.AppTestSupport;
import com.module.BasicInfoCookie;
import com.module.City;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.BaseChangeProvincesActivity;
import com.module.base.ui.act.MainActivity;
import com.pb.base.BaseCMDStub;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bases of the current city, ten a page, more on demand until the last page; a city list left without a pick. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class BaseActionFragmentTest extends AppTestSupport {

	@Test
	public void aCityOfMoreThanAPageLoadsTheRestOnDemandUntilTheLastPage() {
		UserCookieSharePreference.saveIsFirst(false);
		BasicInfoCookie.getInstance().changeCity(new City(BaseCMDStub.BaseCodeTo.newBuilder().setCityId(330100).setCityName("杭州市").build()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.base).performClick();
		// findFragmentByTag can return null until the tab's fragment is added, so it is awaited
		// before getView() is used.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("0") != null);
		View list = main.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.listview);
		waitFor(() -> texts(list).contains("蒋村创客邦"));
		// Splitting on the shared suffix gives one piece per name plus the leading piece:
		// "a创客邦b创客邦c" splits into 3 pieces, which counts as 2.
		assertEquals(10, texts(list).split("创客邦").length - 1);
		assertFalse(texts(list).contains("留下创客邦"));

		withText(list, "加载更多").performClick();
		waitFor(() -> texts(list).contains("留下创客邦"));
		String all = texts(list);
		assertEquals(11, all.split("创客邦").length - 1);
		// The name from the first page comes before the name from the next page, so the next page
		// is appended below the rows already shown.
		assertTrue(all.indexOf("西湖创客邦") < all.indexOf("留下创客邦"));
		// The load-more row is gone once the last page has arrived.
		assertFalse(all.contains("加载更多"));
	}

	@Test
	public void aCityListLeftWithoutAPickReturnsNoCity() {
		BaseChangeProvincesActivity provinces = Robolectric.buildActivity(BaseChangeProvincesActivity.class).setup().get();
		waitFor(() -> texts(provinces).contains("浙江省"));
		((View) withText(provinces.findViewById(R.id.listview), "浙江省").getParent()).performClick();
		// The activity the province row started is answered with RESULT_CANCELED and no data; the
		// province screen must then finish with the same code.
		shadowOf(provinces).receiveResult(shadowOf(provinces).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(provinces.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(provinces).getResultCode());
	}
}
