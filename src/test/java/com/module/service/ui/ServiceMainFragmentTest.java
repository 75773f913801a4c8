/*
 * Checks the main screen's service tab: which base and store it shows, how it reloads after
 * another base is picked, how a pull ends when the city has no base, how a category leads to its
 * product list and a product's detail, how that list survives being made again, and where the
 * shortcut buttons go. Every test begins from start, which builds MainActivity, switches to the
 * service tab and waits until its categories have loaded. Later steps that depend on answers from
 * the server are polled with waitFor instead of being asserted at once.
 */
package com.module.service.ui;

import static com.module.service.ui.ShopSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.module.AppTestSupport;
import com.module.BasicInfoCookie;
import com.module.City;
import com.module.UserCookie;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;
import com.module.home.ui.act.ChangeCityBaseActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The service tab of the current base, and a category's products. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMainFragmentTest extends AppTestSupport {

	/**
	 * Kept so a test can pause and resume MainActivity, which is what makes the tab load again
	 * after another base is chosen.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void start() {
		// Saved before the activity is built, so the flag is already false when MainActivity is
		// created.
		UserCookieSharePreference.saveIsFirst(false);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.service).performClick();
		// Both category names appear only after the tab's requests have answered, so tests start
		// from a loaded tab.
		waitFor(() -> texts(main).contains("代理记账") && texts(main).contains("物业金融"));
	}

	/** The service tab's own views (the home tab has views of the same ids). */
	private View tab(int id) {
		// Searching from the fragment added under tag "2" keeps lookups inside the service tab;
		// searching the whole activity could return the home tab's view with the same id.
		return main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(id);
	}

	private String base() {
		return ((TextView) tab(R.id.ckb)).getText().toString();
	}

	@Test
	public void showsTheBasesStoreAndReloadsForAnotherBase() {
		// The base and store shown after setup are the ones the tab loaded at start, before any
		// change of base.
		assertEquals("姑苏创客邦", base());
		assertEquals("store-101", UserCookie.getInstance().getServiceStoreUuid());
		// the advert request runs beside the other two, so it may answer last
		waitFor(() -> ((ViewPager) tab(R.id.viewpager)).getAdapter().getCount() == 2);
		// five categories, two a row
		assertEquals(3, ((ViewGroup) tab(R.id.service_category_container)).getChildCount());

		// Tapping the base name opens the base picker; searching "吴中" and tapping the result
		// should finish the picker.
		tab(R.id.ckb).performClick();
		ChangeCityBaseActivity change = next(main, ChangeCityBaseActivity.class);
		((EditText) change.findViewById(R.id.search_input)).setText("吴中");
		change.findViewById(R.id.search).performClick();
		waitFor(() -> texts(change).contains("吴中创客邦"));
		click(change, "吴中创客邦");
		assertTrue(change.isFinishing());
		// The tab reads the newly chosen base only when MainActivity resumes, so the wait below
		// needs both the new name and the missing category.
		controller.pause().resume();
		// 吴中's store sells 公司注册 but not 代理记账
		waitFor(() -> base().equals("吴中创客邦") && !texts(main).contains("代理记账"));
		assertTrue(texts(main).contains("公司注册"));
		assertEquals("store-102", UserCookie.getInstance().getServiceStoreUuid());
	}

	/** A pull where the current city has no base: nothing to load, and the pull ends. */
	@Test
	public void aPullWithNoBaseInTheCityEnds() {
		// With no current base and a city that has none, the tab has nothing to load when pulled.
		BasicInfoCookie.getInstance().setCurrentCKbase(null);
		City city = new City();
		city.setCityName("拉萨市");
		BasicInfoCookie.getInstance().changeCity(city);
		// Drags at x 10 from y 100 down through 400 to 700 and releases there, a 600-pixel pull;
		// each event is sent straight to the list's onTouchEvent with time 0.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_MOVE, 700 }, { MotionEvent.ACTION_UP, 700 } }) {
			tab(R.id.listview).onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		// The refreshing text is expected right after the release, and the wait then shows it goes
		// away although no base was found.
		assertTrue(texts(main).contains("正在刷新..."));
		waitFor(() -> !texts(main).contains("正在刷新..."));
	}

	@Test
	public void aCategoryListsItsProductsAndOpensOne() {
		click(main, "知识产权");
		ServiceCategoryActivity category = next(main, ServiceCategoryActivity.class);
		waitFor(() -> texts(category).contains("商标注册"));
		assertTrue(texts(category).contains("知识产权"));
		// The category screen lists only that category's products, so a product from another
		// category must be absent.
		assertTrue(!texts(category).contains("公司注册"));
		click(category, "商标注册");
		ServiceProductDetailActivity detail = next(category, ServiceProductDetailActivity.class);
		assertEquals("seq-tm", detail.getIntent().getStringExtra("product_seq"));
		// The store passed on is the current store set up in start.
		assertEquals("store-101", detail.getIntent().getStringExtra("store_uuid"));
		waitFor(() -> texts(detail).contains("一个类别的商标申请"));
	}

	/** A category's list that the system makes again (as after a rotation) lists the same category. */
	@Test
	public void aCategoryListMadeAgainKeepsItsCategory() {
		// A bare FragmentActivity hosts the list, so its category can come only from the
		// fragment's own arguments.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, ServiceProductListFragment.newInstance(3, "知识产权")).commit();
		// Runs the commit now so the fragment is attached before recreate; otherwise there would
		// be no fragment to restore.
		host.get().getSupportFragmentManager().executePendingTransactions();
		// recreate destroys and rebuilds the activity as a configuration change does, and
		// host.get() then returns the new instance.
		host.recreate();
		waitFor(() -> texts(host.get()).contains("商标注册"));
		assertTrue(texts(host.get()).contains("知识产权"));
	}

	@Test
	public void shortcutsOpenPropertyAndFinancingForAnyStore() {
		tab(R.id.cloud).performClick();
		// The message may come as a dialog or as a toast, so either one is accepted.
		assertTrue(dialogText().contains("敬请期待!") || "敬请期待!".equals(lastToast()));
		tab(R.id.property).performClick();
		ServiceProductDetailActivity property = next(main, ServiceProductDetailActivity.class);
		// The property shortcut passes store "-1" whatever the current store is.
		assertEquals("-1", property.getIntent().getStringExtra("store_uuid"));
		waitFor(() -> texts(property).contains("物业服务"));
		tab(R.id.financing).performClick();
		ServiceProductDetailActivity financing = next(main, ServiceProductDetailActivity.class);
		waitFor(() -> texts(financing).contains("创业贷款"));
	}
}
