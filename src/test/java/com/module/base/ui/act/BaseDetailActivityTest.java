/*
 * Tests the base detail screen, reached from the base tab of MainActivity or opened by id. It
 * checks the loaded texts, the intro pager, and the buttons that open the apply form, the lists,
 * an activity and share. It also checks the hotline call behind a confirm dialog, the map centred
 * on the base, the bond-girl grid width on a dense screen, a base with nothing, and an unknown
 * base. click, used by other test classes here, finds a shown text and clicks it or its nearest
 * clickable parent.
 */
package com.module.base.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.module.AppTestSupport;
import com.module.UserCookieSharePreference;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A base's detail from its row in the base list, the intro, the lists, the hotline, the map and share; bond girls a fifth of the screen wide; a base with nothing yet. */
@RunWith(RobolectricTestRunner.class)
public class BaseDetailActivityTest extends AppTestSupport {

	@Test
	public void aBaseRowShowsItsDetailWhoseButtonsOpenItsParts() {
		// Stores that this is not a first run before MainActivity is built.
		UserCookieSharePreference.saveIsFirst(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.base).performClick();
		waitFor(() -> texts(main).contains("姑苏创客邦"));
		click(main, "姑苏创客邦");
		BaseDetailActivity detail = next(main, BaseDetailActivity.class);
		// The test treats the community manager's name as the sign that the detail has loaded.
		waitFor(() -> texts(detail).contains("林晓"));
		String shown = texts(detail);
		for (String text : new String[] { "苏州市姑苏区干将西路100号", "开放工位", "独立办公室", "创业沙龙：产品从0到1", "创客邦周年开放日",
				"云帆财税", "明理律所", "启点设计", "社区经理", "全部活动", "全部服务" }) {
			assertTrue(text + " in\n" + shown, shown.contains(text));
		}
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		// Base 101 has two intro pages and shows the indicator; base 103 below hides it.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.indicator).getVisibility());

		((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		BaseIntroActivity intro = next(detail, BaseIntroActivity.class);
		assertTrue(texts(intro).contains("老城区里的联合办公空间，提供工位、会议室和创业辅导。"));

		click(detail, "申请入驻");
		assertEquals(101, next(detail, BaseApplyActivity.class).getIntent().getLongExtra("baseid", 0));
		click(detail, "全部活动");
		next(detail, AllActionActivity.class);
		click(detail, "全部服务");
		next(detail, AllServerActivity.class);
		click(detail, "创业沙龙：产品从0到1");
		assertEquals(5001, next(detail, BaseActionDetailActivity.class).getIntent().getLongExtra("activityid", 0));
		detail.findViewById(R.id.share).performClick();
		// Share shows a dialog rather than starting an activity.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theHotlineAsksThenCallsAndTheMapShowsTheBase() {
		BaseDetailActivity detail = open(101);
		waitFor(() -> texts(detail).contains("林晓"));
		click(detail, "联系客服");
		assertTrue(dialogText().contains("是否拨打客服热线"));
		// The confirm button is looked up inside the dialog, not in the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// The call intent is read from the application's shadow, where this call was recorded, not
		// from the detail's.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0512-6000-0101", call.getDataString());

		click(detail, "苏州市姑苏区干将西路100号");
		BaseAddressMapsActivity maps = next(detail, BaseAddressMapsActivity.class);
		BaiduMap map = ((MapView) maps.findViewById(R.id.mapview)).getMap();
		// A tolerance of 1e-4 degrees allows for rounding in the stored coordinates.
		assertEquals(31.3021, map.getTarget().latitude, 1e-4);
		assertEquals(120.6193, map.getTarget().longitude, 1e-4);
		assertEquals(1, map.getOverlays().size());
		assertTrue(texts(maps).contains("姑苏创客邦\n苏州市姑苏区干将西路100号"));
		click(maps, "导航");
		assertTrue(shadowOf(maps).getNextStartedActivity().getDataString().contains("31.3021"));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void onADenseScreenEachBondGirlTakesAFifthOfItsWidth() {
		BaseDetailActivity detail = open(101);
		waitFor(() -> texts(detail).contains("林晓"));
		GridView girls = (GridView) detail.findViewById(R.id.girl_view);
		// Integer division: a 1080-pixel display gives columns of 216 and a grid 226 wide.
		int fifth = detail.getWindowManager().getDefaultDisplay().getWidth() / 5;
		assertEquals(fifth, girls.getRequestedColumnWidth());
		assertEquals(fifth + 10, girls.getLayoutParams().width);
	}

	@Test
	public void aBaseWithNothingYetSaysSoAndItsLinksStayShut() {
		BaseDetailActivity detail = open(103);
		waitFor(() -> texts(detail).contains("吴江创客邦"));
		// click falls back to a clickable parent, so if an empty-state line still opened its list,
		// the null check below would catch it.
		click(detail, "该基地暂时还没有活动");
		click(detail, "该基地暂时还没有服务商");
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(View.GONE, detail.findViewById(R.id.indicator).getVisibility());
		// A base with no bond girls leaves the grid with no children.
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.girl_view)).getChildCount());
	}

	@Test
	public void anUnknownBaseShowsTheServersMessage() {
		BaseDetailActivity detail = open(999);
		// 999 is no base: the server's message shows as a toast, and the name stays empty.
		waitFor(() -> "基地不存在".equals(lastToast()));
		assertEquals("", ((TextView) detail.findViewById(R.id.base_name)).getText().toString());
	}

	static BaseDetailActivity open(long baseId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseDetailActivity.class).putExtra("baseid", baseId);
		return Robolectric.buildActivity(BaseDetailActivity.class, intent).setup().get();
	}

	/** Clicks the shown text, or the nearest view around it that takes clicks (a list row). */
	public static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			// The screen's texts are listed so a failure shows what was there.
			throw new AssertionError("no \"" + text + "\" in\n" + texts(activity));
		}
		// Climbs while the view has no listener and its parent is a View. At the root the parent
		// is not a View, so the topmost view is clicked even without a listener.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// Hidden views and everything under them are skipped, so text inside a gone container is
		// not matched.
		if (!view.isShown()) {
			return null;
		}
		// Matching is by containment in depth-first order, so the first shown TextView whose text
		// includes the search wins, even if that text is longer.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
