/*
 * Follows a user's service orders from purchase through payment, confirmation, refund and appeal,
 * and checks what the order list and order detail screens show and which buttons they offer at
 * each stage. Every test signs in a new user and sets store-101 as the current store. Orders are
 * made through ShopSteps.buy and ShopSteps.pay. The server is steered with control commands:
 * marking a pay number paid, filling a wallet, making an operation fail. Its tables are read back
 * to check what was stored. Detail screens are built from an order uuid and polled until the
 * expected stage label shows, because order data arrives asynchronously.
 */
package com.module.service.ui;

import static com.module.service.ui.ShopSteps.back;
import static com.module.service.ui.ShopSteps.buy;
import static com.module.service.ui.ShopSteps.click;
import static com.module.service.ui.ShopSteps.last;
import static com.module.service.ui.ShopSteps.pay;
import static com.module.service.ui.ShopSteps.mine;
import static com.module.service.ui.ShopSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.module.AppTestSupport;
import com.module.UserCookie;
import com.module.me.ui.act.MeActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My orders and an order's detail, paying an order, confirming it, asking a refund, appealing. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderDetailsActivityTest extends AppTestSupport {

	/**
	 * The signed-in user's id, used to seed their wallet and to pick their rows out of the
	 * server's tables.
	 */
	private long uid;

	@Before
	public void signedIn() {
		// ShopSteps.phone builds the number from System.nanoTime, so each test signs up under a
		// new phone.
		uid = signIn(ShopSteps.phone(), "买家").getUid();
		// Set directly, so the service tab never has to load to choose a store.
		UserCookie.getInstance().setServiceStoreUuid("store-101");
	}

	/** An order of 公司注册 (有限责任公司 800, deposit 200; 个人独资 500) in 苏州 姑苏, left at the cashier; returns its pay number. */
	private static String companyRegistration(String type, boolean deposit) {
		// Product sequence, product uuid, store, type, then province, city and district, as
		// ShopSteps.buy expects them.
		ServiceConfirmOrderActivity confirm = buy("seq-reg", "prod-reg", "store-101", type, "江苏省", "苏州市", "姑苏区");
		if (deposit) {
			// Choosing the deposit makes the first payment the deposit alone; for 有限责任公司 that is
			// 200 of 800.
			confirm.findViewById(R.id.deposite).performClick();
		}
		// The order is left at the cashier unpaid; the returned pay number lets a test mark it
		// paid later.
		return pay(confirm, "周一上门");
	}

	/** An order of 创业贷款 (free), paid at once; returns its uuid. */
	private static String loan() {
		// The free product is paid at once, so pay returns "" here and the uuid has to come from
		// the server's newest order row.
		pay(buy("f_WuFtKr4Reb98ekb0pbcY", "5q8-ZDjw4uza5pzjEDmwCY", "-1", "方案咨询", "江苏省", "苏州市", "吴中区"), "想了解贷款");
		return last("orders").get("uuid").getAsString();
	}

	private static ServiceOrderDetailsActivity detail(String uuid, String shown) {
		// Starts the screen with only the uuid, as the order list does.
		ServiceOrderDetailsActivity detail = Robolectric.buildActivity(ServiceOrderDetailsActivity.class,
				new Intent().putExtra("uuid", uuid)).setup().get();
		// The stage label appears only once the order has loaded, so callers wait on it before
		// checking buttons.
		waitFor(() -> texts(detail).contains(shown));
		return detail;
	}

	private static boolean shown(Activity activity, int id) {
		// isShown is false if the view or any of its parents is hidden.
		return activity.findViewById(id).isShown();
	}

	/** Taps the order screen's button and then the dialog's 确定. */
	private static void confirmed(Activity detail, int button) {
		detail.findViewById(button).performClick();
		// The latest dialog is the one the button just opened, and its R.id.confirm is the 确定
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
	}

	private static String paid(String payNo) {
		// Tells the server the payment with this number went through, which moves the order to its
		// next stage.
		return control("paid?payNo=" + payNo);
	}

	@Test
	public void myOrdersShowAnOrderWhoseDetailOffersToPayIt() {
		// An unpaid 500 order with no deposit, so the whole price is due.
		companyRegistration("个人独资", false);
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.service_container).performClick();
		ServiceMyOrderListActivity list = next(me, ServiceMyOrderListActivity.class);
		waitFor(() -> texts(list).contains("待付款"));
		// The region and type are joined by three spaces in the list row.
		assertTrue(texts(list).contains("江苏省苏州市姑苏区   个人独资"));
		assertTrue(texts(list).contains("￥500.00"));
		assertTrue(texts(list).contains("去支付"));

		click(list, "公司注册");
		ServiceOrderDetailsActivity detail = next(list, ServiceOrderDetailsActivity.class);
		waitFor(() -> texts(detail).contains("待付款"));
		assertTrue(texts(detail).contains("提交订单"));
		assertEquals("已付￥0.00，待付￥500.00", text(detail, R.id.payment_desc));
		assertTrue(shown(detail, R.id.pay));
		// While unpaid, pay is the only action offered.
		assertFalse(shown(detail, R.id.pay_left) || shown(detail, R.id.refund) || shown(detail, R.id.two_button));

		detail.findViewById(R.id.head_container).performClick();
		ServiceOrderSubDetails info = next(detail, ServiceOrderSubDetails.class);
		assertEquals("周一上门", text(info, R.id.remark));
		assertEquals("1", text(info, R.id.count));
		assertEquals("江苏省苏州市姑苏区", text(info, R.id.location));
		assertEquals("个人独资", text(info, R.id.address));
		// The sub-details screen shows the price with one decimal, while other screens show two.
		assertEquals("￥500.0", text(info, R.id.product_price));

		detail.findViewById(R.id.pay).performClick();
		ServiceConfirmOrderFromOrderActivity pay = next(detail, ServiceConfirmOrderFromOrderActivity.class);
		// Both the title and the balance must be in place, because the balance loads separately
		// and this user's wallet is empty.
		waitFor(() -> text(pay, R.id.id_title).equals("支付全款") && text(pay, R.id.balance_desc).equals("0.00"));
		assertEquals("￥500.00", text(pay, R.id.total_pay));
		pay.findViewById(R.id.pay).performClick();
		waitFor(pay::isFinishing);
		Intent cashier = shadowOf(pay).getNextStartedActivity();
		// The cashier receives the full 500 because nothing is taken from the balance or a coupon.
		assertEquals(500f, cashier.getFloatExtra("pay_money", 0), 0.001);
		assertEquals(2, cashier.getIntExtra("jump_type", 0));
	}

	@Test
	public void aDepositAndThenTheRestArePaidFromTheOrder() {
		// Gives the user a 300 balance and two coupons, 7001 worth 100 and 7002 worth 50.
		control("wallet?uid=" + uid + "&balance=300&coupons=7001:100,7002:50");
		companyRegistration("有限责任公司", true);
		String uuid = last("orders").get("uuid").getAsString();
		ServiceOrderDetailsActivity detail = detail(uuid, "待付款");
		detail.findViewById(R.id.pay).performClick();
		ServiceConfirmOrderFromOrderActivity deposit = next(detail, ServiceConfirmOrderFromOrderActivity.class);
		waitFor(() -> text(deposit, R.id.id_title).equals("支付定金"));
		assertEquals("￥200.00", text(deposit, R.id.total_pay));
		// Coupons are not offered when only the deposit is paid.
		assertFalse(shown(deposit, R.id.coupon_container));
		deposit.findViewById(R.id.pay).performClick();
		waitFor(deposit::isFinishing);
		Intent cashier = shadowOf(deposit).getNextStartedActivity();
		// Paying the deposit starts the cashier with jump_type 3, where full and remaining
		// payments use 2.
		assertEquals(3, cashier.getIntExtra("jump_type", 0));
		// Once the deposit is paid, the order moves to 已付定金 and shows the store's contact line.
		paid(cashier.getStringExtra("pay_no"));

		detail = detail(uuid, "已付定金");
		assertTrue(texts(detail).contains("姑苏服务站  0512-6000-0101"));
		assertTrue(texts(detail).contains("支付定金￥200.00"));
		assertTrue(shown(detail, R.id.pay_left));
		detail.findViewById(R.id.pay_left).performClick();
		ServiceConfirmOrderFromOrderActivity rest = next(detail, ServiceConfirmOrderFromOrderActivity.class);
		waitFor(() -> text(rest, R.id.id_title).equals("支付余款") && text(rest, R.id.balance_desc).equals("300.00"));
		// The rest is 800 less the 200 deposit.
		assertEquals("￥600.00", text(rest, R.id.total_pay));
		// Turns on use of the 300 balance; the coupon is then picked and its result returned with
		// back.
		rest.findViewById(R.id.balance_toggle_button).performClick();
		rest.findViewById(R.id.coupon_container).performClick();
		PickCouponActivity coupons = next(rest, PickCouponActivity.class);
		click(coupons, "创业券ID:CKB-7002");
		coupons.findViewById(R.id.id_confirm).performClick();
		back(rest, coupons);
		// 600 less the 300 balance less the 50 coupon leaves 250 for the cashier.
		assertEquals("￥250.00", text(rest, R.id.total_pay));
		rest.findViewById(R.id.pay).performClick();
		waitFor(rest::isFinishing);
		cashier = shadowOf(rest).getNextStartedActivity();
		assertEquals(250f, cashier.getFloatExtra("pay_money", 0), 0.001);
		assertEquals(2, cashier.getIntExtra("jump_type", 0));
		// coupon and wallet are spent when the payment is
		assertEquals(300, mine("accounts", uid).get(0).get("balance").getAsDouble(), 0);
		// Only after this does the server apply the balance and coupon, which the checks below
		// confirm.
		paid(cashier.getStringExtra("pay_no"));

		detail = detail(uuid, "服务中");
		assertTrue(shown(detail, R.id.confirm) && shown(detail, R.id.refund));
		// 200 deposit plus 600 rest; with everything paid the order offers confirm and refund.
		assertEquals("已付￥800.00，待付￥0.00", text(detail, R.id.payment_desc));
		assertEquals(0, mine("accounts", uid).get(0).get("balance").getAsDouble(), 0);
		for (JsonObject card : mine("cards", uid)) {
			// Only coupon 7002 is used up; 7001 keeps its 100.
			assertEquals(card.get("cardId").getAsLong() == 7002 ? 0 : 100, card.get("canUse").getAsDouble(), 0);
		}
	}

	@Test
	public void confirmingCompletionClosesTheOrder() {
		// The free loan order is already 服务中, so it can be confirmed at once.
		String uuid = loan();
		ServiceOrderDetailsActivity detail = detail(uuid, "服务中");
		detail.findViewById(R.id.confirm).performClick();
		assertTrue(dialogText().contains("确认服务完成后,您的服务费将转至该服务商,是否确认完成?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(() -> "确认订单成功".equals(lastToast()));
		// After a successful confirm the button is hidden on the same screen, without a reload.
		assertFalse(shown(detail, R.id.confirm));
		detail = detail(uuid, "已完成");
		assertTrue(texts(detail).contains("确认服务完成"));
		assertTrue(shown(detail, R.id.appeal));
		assertFalse(shown(detail, R.id.refund));
	}

	/** A screen left open while the order moves on shows only the buttons the server offers when it comes back. */
	@Test
	public void comingBackShowsOnlyTheButtonsNowOffered() {
		// The pay number is kept so the order can be marked paid while an unpaid screen is still
		// open.
		String payNo = companyRegistration("个人独资", false);
		String uuid = last("orders").get("uuid").getAsString();
		// This screen is opened while the order is unpaid and kept open, stale, until the end of
		// the test.
		ActivityController<ServiceOrderDetailsActivity> unpaid = Robolectric.buildActivity(ServiceOrderDetailsActivity.class,
				new Intent().putExtra("uuid", uuid)).setup();
		waitFor(() -> texts(unpaid.get()).contains("待付款"));
		assertTrue(shown(unpaid.get(), R.id.pay));
		paid(payNo);
		ActivityController<ServiceOrderDetailsActivity> serving = Robolectric.buildActivity(ServiceOrderDetailsActivity.class,
				new Intent().putExtra("uuid", uuid)).setup();
		waitFor(() -> texts(serving.get()).contains("服务中"));
		assertTrue(shown(serving.get(), R.id.confirm));
		// Confirming on a third screen leaves serving showing 服务中 with its confirm button.
		confirmed(detail(uuid, "服务中"), R.id.confirm);
		waitFor(() -> "确认订单成功".equals(lastToast()));

		// Resuming reloads the order, so serving must drop confirm and offer appeal.
		serving.pause().resume();
		waitFor(() -> texts(serving.get()).contains("已完成"));
		assertTrue(shown(serving.get(), R.id.appeal));
		assertFalse(shown(serving.get(), R.id.confirm));
		serving.get().findViewById(R.id.appeal).performClick();
		Dialog appeal = ShadowDialog.getLatestDialog();
		((EditText) appeal.findViewById(R.id.message)).setText("服务商没有联系我");
		appeal.findViewById(R.id.confirm).performClick();
		waitFor(() -> texts(serving.get()).contains("申诉中"));

		// The screen opened while unpaid reloads straight into 申诉中 and must not keep its pay
		// buttons from 待付款.
		unpaid.pause().resume();
		waitFor(() -> texts(unpaid.get()).contains("申诉中"));
		assertFalse(shown(unpaid.get(), R.id.pay) || shown(unpaid.get(), R.id.pay_left));
	}

	@Test
	public void aRefundIsAskedFor() {
		String uuid = loan();
		ServiceOrderDetailsActivity detail = detail(uuid, "服务中");
		detail.findViewById(R.id.refund).performClick();
		// Refund asks in a dialog first; the button is hidden after success and the stage becomes
		// 退款中.
		assertTrue(dialogText().contains("确认申请退款?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(() -> "申请退款成功".equals(lastToast()));
		assertFalse(shown(detail, R.id.refund));
		detail(uuid, "退款中");
	}

	@Test
	public void anAppealNeedsItsTextAndIsRecorded() {
		String uuid = loan();
		confirmed(detail(uuid, "服务中"), R.id.confirm);
		waitFor(() -> "确认订单成功".equals(lastToast()));
		ServiceOrderDetailsActivity detail = detail(uuid, "已完成");
		detail.findViewById(R.id.appeal).performClick();
		Dialog appeal = ShadowDialog.getLatestDialog();
		// An empty message is rejected on the device with a toast, and the dialog stays open for
		// another try.
		appeal.findViewById(R.id.confirm).performClick();
		assertEquals("请填写申诉内容", lastToast());
		assertTrue(appeal.isShowing());

		// Makes the server fail the appeal-saving request, so the app's failure toast shows and
		// the order's stage stays done.
		control("fail?op=Cmd_PBServeSaveAppealReq&message=申诉服务维护中");
		((EditText) appeal.findViewById(R.id.message)).setText("服务商没有联系我");
		appeal.findViewById(R.id.confirm).performClick();
		waitFor(() -> "申诉失败".equals(lastToast()));
		assertEquals("done", last("orders").get("stage").getAsString());

		// A new appeal dialog is opened and fetched again as the latest one.
		detail.findViewById(R.id.appeal).performClick();
		appeal = ShadowDialog.getLatestDialog();
		((EditText) appeal.findViewById(R.id.message)).setText("服务商没有联系我");
		appeal.findViewById(R.id.confirm).performClick();
		waitFor(() -> "申诉成功".equals(lastToast()));
		waitFor(() -> texts(detail).contains("申诉中"));
		// The appeal text is shown with its prefix, and neither the two-button row nor refund
		// remains.
		assertTrue(texts(detail).contains("申诉：服务商没有联系我"));
		assertFalse(shown(detail, R.id.two_button) || shown(detail, R.id.refund));
	}
}
