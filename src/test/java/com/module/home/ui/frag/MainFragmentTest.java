/*
 * Tests the home dashboard that MainActivity shows. It covers the logged-out, member, expired and
 * masked-account views; the default, located and switched city; a city with no ongoing activity;
 * and pull-to-refresh after failed loads. @Before marks every run as not the first, and @After
 * clears any location fix. start() builds the screen in full, and pull() sends a drag straight to
 * the list. Server failures are set up through control("fail?...") before the screen loads.
 */
package com.module.home.ui.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.module.AppTestSupport;
import com.module.AsyncBasicInfoManager;
import com.module.BasicInfoCookie;
import com.module.UserCookie;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;
import com.module.home.ui.act.MoreActionActivity;
import com.module.login.UserInfo;
import com.solvinia.chuangkebang.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home dashboard, its city (default, located, switched) and pull to refresh (a tall screen shows it all). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainFragmentTest extends AppTestSupport {

	@Before
	public void notFirstRun() {
		UserCookieSharePreference.saveIsFirst(false);
	}

	@After
	public void noFix() {
		LocationClient.setFix(null);
	}

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String area(MainActivity main) {
		return ((TextView) main.findViewById(R.id.area)).getText().toString();
	}

	@Test
	public void loggedOutHomeShowsDefaultCityAdvertsOngoingActivitiesAndGroups() {
		MainActivity main = start();
		// Both an ongoing activity and a group entry must have loaded before the screen text is
		// taken.
		waitFor(() -> texts(main).contains("创业沙龙：产品从0到1") && texts(main).contains("创业交流"));
		String screen = texts(main);
		assertEquals("苏州市", area(main));
		assertTrue(screen.contains("登录/注册"));
		// Activities must appear in a set order, with one listed before the other.
		assertTrue(screen.indexOf("创业沙龙：产品从0到1") < screen.indexOf("硬件团队投融资对接会"));
		assertFalse(screen.contains("创客邦周年开放日"));
		assertFalse(screen.contains("浦东开发者大会"));
		assertTrue(main.findViewById(R.id.more_action).isShown());
		assertFalse(main.findViewById(R.id.tag_contaienr).isShown());
		// The advert pager holds exactly three pages, with an indicator below it.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(main.findViewById(R.id.indicator).isShown());
		assertFalse(main.findViewById(R.id.user_member).isShown() || main.findViewById(R.id.expire_user_member).isShown());
	}

	@Test
	public void aSignedInMemberSeesTheirNameAndTheMemberBadge() {
		// A fresh account each run: "137" followed by eight digits from nanoTime % 100000000, so
		// ...12345678 gives 13712345678.
		UserInfo user = signIn(String.format("137%08d", System.nanoTime() % 100000000), "会员甲");
		control("member?uid=" + user.getUid() + "&days=30");
		MainActivity main = start();
		waitFor(() -> main.findViewById(R.id.user_member).isShown());
		assertTrue(texts(main).contains("会员甲"));
		assertFalse(texts(main).contains("登录/注册"));
		assertFalse(main.findViewById(R.id.expire_user_member).isShown());
	}

	@Test
	public void aShortAccountWithNoNameShowsMasked() {
		// 100000 + nanoTime % 900000 gives a six-digit account; a remainder of 23456 gives 123456,
		// shown as 123****.
		UserInfo user = signIn(String.valueOf(100000 + System.nanoTime() % 900000), "");
		MainActivity main = start();
		assertTrue(texts(main).contains(user.getAc().substring(0, 3) + "****"));
	}

	@Test
	public void theCityListAloneStillTellsItsListener() {
		boolean[] told = new boolean[1];
		// The one-element array lets the lambda set a flag; the test passes once the callback has
		// run.
		new AsyncBasicInfoManager().start(() -> told[0] = true, true);
		waitFor(() -> told[0]);
	}

	@Test
	public void aStoredUserWithoutAnAccountStillGetsTheHome() {
		UserInfo user = signIn(String.format("137%08d", System.nanoTime() % 100000000), "无号");
		// The account is cleared and stored again, so home starts from a saved user that has no
		// account.
		user.setAc(null);
		UserCookie.getInstance().setUserInfo(user);
		MainActivity main = start();
		waitFor(() -> texts(main).contains("创业沙龙：产品从0到1"));
		assertTrue(texts(main).contains("无号"));
	}

	@Test
	public void anExpiredMemberSeesTheExpiredBadge() {
		UserInfo user = signIn(String.format("137%08d", System.nanoTime() % 100000000), "会员乙");
		control("member?uid=" + user.getUid() + "&days=-1");
		MainActivity main = start();
		waitFor(() -> main.findViewById(R.id.expire_user_member).isShown());
		assertFalse(main.findViewById(R.id.user_member).isShown());
	}

	@Test
	public void aCityWithNoOngoingActivityShowsTheTagThatOpensPastOnes() {
		// Nanjing has no ongoing activity, so the tag replaces the "more" link.
		BasicInfoCookie.getInstance().changeCity("南京市");
		MainActivity main = start();
		waitFor(() -> main.findViewById(R.id.tag_contaienr).isShown());
		assertEquals("南京市", area(main));
		assertFalse(main.findViewById(R.id.more_action).isShown());
		assertFalse(texts(main).contains("创业沙龙"));
		main.findViewById(R.id.tag_contaienr).performClick();
		// The tag opens the list on its ended tab through page_index "0", as in
		// MoreActionActivityTest.
		assertEquals("0", next(main, MoreActionActivity.class).getIntent().getStringExtra("page_index"));
	}

	@Test
	public void aFixInAnotherCitySwitchesOnlyWhenTheUserAgrees() {
		BasicInfoCookie.getInstance().changeCity("苏州市");
		LocationClient.setFix("上海市");
		MainActivity declined = start();
		// With a fix in another city, home asks whether to switch.
		waitFor(() -> dialogText().contains("是否切换到当前定位城市-上海市"));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		waitFor(() -> texts(declined).contains("创业沙龙：产品从0到1"));
		// After declining, the city must stay the same and the prompt must not come back once
		// everything has settled.
		settle();
		assertEquals("苏州市", area(declined));
		assertFalse(texts(declined).contains("浦东开发者大会"));
		assertEquals("", dialogText());

		// Declining is not kept, so a second start with the same fix asks again.
		MainActivity main = start();
		waitFor(() -> dialogText().contains("是否切换到当前定位城市-上海市"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(() -> texts(main).contains("浦东开发者大会"));
		assertEquals("上海市", area(main));
		// After confirming, the stored current city must carry the expected city id.
		assertEquals(310100, BasicInfoCookie.getInstance().getCurrentCity().getCityId());
		assertFalse(texts(main).contains("创业沙龙"));
	}

	/** The city lists fail for the main screen, then after the failed fix, then on resume: no city is ever set. */
	@Test
	public void pullingDownBeforeAnyCityIsSetKeepsTheHome() {
		// The controller is built without setup so that each lifecycle step can be run alone, with
		// the city list failures set up again before each one.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		failCityLists();
		controller.create();
		settle();
		failCityLists();
		controller.start();
		settle();
		failCityLists();
		MainActivity main = controller.postCreate(null).resume().visible().get();
		settle();
		// The pull must reload the activities even though no city was ever set.
		pull(main);
		waitFor(() -> texts(main).contains("创业沙龙：产品从0到1"));
	}

	private static void failCityLists() {
		// Both city-list commands are made to fail with the same message.
		control("fail?op=cmd_fetch_base_city&message=城市列表维护中");
		control("fail?op=cmd_fetch_change_city_base&message=城市列表维护中");
	}

	@Test
	public void pullingDownAfterAFailedLoadReloadsTheActivities() {
		BasicInfoCookie.getInstance().changeCity("苏州市");
		// Only the activity-list command fails, so the first load shows its message as a toast and
		// no activities.
		control("fail?op=cmd_fetch_ckb_activity_list_new&message=活动列表维护中");
		MainActivity main = start();
		waitFor(() -> "活动列表维护中".equals(lastToast()));
		assertFalse(texts(main).contains("创业沙龙"));
		pull(main);
		waitFor(() -> texts(main).contains("创业沙龙：产品从0到1"));
	}

	private static void pull(MainActivity main) {
		View list = main.findViewById(R.id.listview);
		// A downward drag at x=10: down at y=100, move to y=400, up at 400, a 300-pixel pull.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			// Each event goes straight to the list's onTouchEvent, not through dispatch, so child
			// views never see it.
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
	}
}
