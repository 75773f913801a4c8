/*
 * Checks that choosing a province and then one of its cities swaps the home screen's base list to
 * that city. The test opens home, switches to its base list and notes a default base, then goes
 * from the top bar to the province screen and on to the city screen. It hands the finished city
 * screen's result back by hand, since Robolectric does not do this itself. It then resumes home
 * and checks that the city label and the listed bases have changed.
 */
package com.module.home.ui.act;

import static com.module.home.ui.act.ChangeSwitchCityActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.module.AppTestSupport;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A province, then a city, picked for the base list; both screens close. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ChangeProvincesActivityTest extends AppTestSupport {

	@Test
	public void aCityPickedInItsProvinceListsItsBases() {
		// Marks the app as past its first run, so setup() builds the home screen as it appears on
		// a later start.
		UserCookieSharePreference.saveIsFirst(false);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		main.findViewById(R.id.base).performClick();
		// A base of the starting city must be listed first, so that its absence at the end shows
		// the list was really replaced.
		waitFor(() -> texts(main).contains("姑苏创客邦"));
		main.findViewById(R.id.topbar).performClick();
		ChangeProvincesActivity provinces = next(main, ChangeProvincesActivity.class);
		waitFor(() -> texts(provinces).contains("浙江省"));
		// texts() joins each text with a trailing newline, so this pins the exact order: back,
		// title, then the three provinces.
		assertEquals("返回\n选择城市\n江苏省\n上海\n浙江省\n", texts(provinces));

		((View) withText(provinces.findViewById(R.id.listview), "浙江省").getParent()).performClick();
		ChangeCitysActivity cities = next(provinces, ChangeCitysActivity.class);
		assertEquals("返回\n选择城市\n杭州市\n", texts(cities));
		((View) withText(cities.findViewById(R.id.listview), "杭州市").getParent()).performClick();
		assertTrue(cities.isFinishing());
		// The city screen was started for a result; it comes back as cancelled with no data, and
		// the province screen must still finish.
		shadowOf(provinces).receiveResult(shadowOf(provinces).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(provinces.isFinishing());

		// Pausing and resuming makes home pick up the city chosen on the pickers; the new base is
		// expected only after this.
		home.pause().resume();
		waitFor(() -> texts(main).contains("西湖创客邦"));
		assertEquals("杭州市", ((TextView) main.findViewById(R.id.chance_city)).getText().toString());
		assertFalse(texts(main).contains("姑苏创客邦"));
	}
}
