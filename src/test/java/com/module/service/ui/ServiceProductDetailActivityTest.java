/*
 * Checks the product detail screen: picking a type before a region is refused, a region and type
 * load their price and description, buying opens the order screen with the chosen condition,
 * product, store and region, buying first asks for a login and then for a region the product
 * serves, and the area picker copes with empty and childless area lists. Screens are built through
 * ShopSteps.product and regions are picked through ShopSteps.pickArea.
 */
package com.module.service.ui;

import static com.module.service.ui.ShopSteps.click;
import static com.module.service.ui.ShopSteps.pickArea;
import static com.module.service.ui.ShopSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.module.AppTestSupport;
import com.module.login.LoginActivity;
import com.module.service.ui.dialog.PickAreaDialog;
import com.pb.oservice.OServiceCustBody.Area;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A product's types and regions, the price for them, and the checks before buying. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProductDetailActivityTest extends AppTestSupport {

	/**
	 * Types are radio buttons in type_container in display order, so index 0 is the first type.
	 */
	private static RadioButton type(ServiceProductDetailActivity detail, int index) {
		return (RadioButton) ((LinearLayout) detail.findViewById(R.id.type_container)).getChildAt(index);
	}

	@Test
	public void aTypeAndARegionGiveTheirPriceAndBuyOpensTheOrder() {
		signIn(ShopSteps.phone(), "买家");
		ServiceProductDetailActivity detail = ShopSteps.product("seq-reg", "prod-reg", "store-101");
		assertTrue(texts(detail).contains("核名、执照、刻章一站办结"));
		click(detail, "个人独资");
		// A type can't be chosen before a region, so the first type stays checked.
		assertEquals("请先选择地区", lastToast());
		assertTrue(type(detail, 0).isChecked());
		assertFalse(type(detail, 1).isChecked());

		pickArea(detail, "上海", "上海市", "浦东新区");
		// The first type in 浦东新区 costs 1000.00; switching to 个人独资 loads 500.00 and its own notes.
		waitFor(() -> text(detail, R.id.price).equals("1000.00"));
		assertTrue(texts(detail).contains("上海上海市浦东新区"));
		click(detail, "个人独资");
		waitFor(() -> text(detail, R.id.price).equals("500.00"));
		assertTrue(texts(detail).contains("不含银行开户"));

		detail.findViewById(R.id.buy).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(ServiceConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
		// The order gets the condition for the chosen type, with the id of the picked district as
		// region_id.
		assertEquals("cond-reg-sole", order.getStringExtra("condition_uuid"));
		assertEquals("prod-reg", order.getStringExtra("product_uuid"));
		assertEquals("store-101", order.getStringExtra("store_uuid"));
		assertEquals(310115, order.getLongExtra("region_id", 0));
	}

	@Test
	public void buyingAsksToLogInThenForARegionTheProductServes() {
		ServiceProductDetailActivity detail = ShopSteps.product("seq-tm", "prod-tm", "store-101");
		detail.findViewById(R.id.buy).performClick();
		// Without a login, buy opens the login screen first.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		signIn(ShopSteps.phone(), "买家");
		detail.findViewById(R.id.buy).performClick();
		// Once signed in, buy without a region only shows a toast.
		assertEquals("请选择地区", lastToast());
		// 商标注册 is served in 苏州 only
		pickArea(detail, "浙江省", "杭州市", "西湖区");
		waitFor(() -> "该地区暂不提供此服务".equals(lastToast()));
		// On a refused region the price keeps its unformatted 1000.0, and buy starts nothing.
		assertEquals("1000.0", text(detail, R.id.price));
		detail.findViewById(R.id.buy).performClick();
		assertEquals("选择的地区不支持该服务,请重新选择", lastToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		// a region served, then one not served again
		pickArea(detail, "江苏省", "苏州市", "吴中区");
		waitFor(() -> text(detail, R.id.price).equals("1000.00"));
		pickArea(detail, "浙江省", "杭州市", "西湖区");
		waitFor(() -> "该地区暂不提供此服务".equals(lastToast()));
		detail.findViewById(R.id.buy).performClick();
		assertEquals("选择的地区不支持该服务,请重新选择", lastToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** Area lists without children: none at all, a first province without cities, a province picked that has none. */
	@Test
	public void areasWithoutChildrenCanBeShownAndPicked() {
		ServiceProductDetailActivity detail = ShopSteps.product("seq-tm", "prod-tm", "store-101");
		Area none = Area.newBuilder().setId(710000).setName("台湾省").build();
		Area wuzhong = Area.newBuilder().setId(320506).setName("吴中区").build();
		Area jiangsu = Area.newBuilder().setId(320000).setName("江苏省")
				.addAreaList(Area.newBuilder().setId(320500).setName("苏州市").addAreaList(wuzhong)).build();
		// An empty list with a null listener must be accepted when the dialog is built.
		new PickAreaDialog(detail, new ArrayList<Area>(), null);
		List<Area> picked = new ArrayList<>();
		PickAreaDialog dialog = new PickAreaDialog(detail, Arrays.asList(none, jiangsu), (province, city, area) -> picked.add(area));
		dialog.show();
		// Lets the shown dialog lay out before its texts are searched.
		settle();
		// Tapping 江苏省, then 台湾省 with no cities, then 江苏省 again and its district: only that final
		// district reaches the listener.
		click(dialog.getWindow().getDecorView(), "江苏省");
		click(dialog.getWindow().getDecorView(), "台湾省");
		click(dialog.getWindow().getDecorView(), "江苏省");
		click(dialog.getWindow().getDecorView(), "吴中区");
		assertEquals(Arrays.asList(wuzhong), picked);
	}
}
