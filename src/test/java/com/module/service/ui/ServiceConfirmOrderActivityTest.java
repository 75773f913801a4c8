/*
 * Walks the product order screen for a new buyer in each test. buy opens the screen for a product,
 * region and store, and taps on count, coupons, wallet and invoice change the total shown. pay
 * submits with a remark and returns the pay number, which is empty when the amount is paid at
 * once. The tests then read the server's latest orders and payments rows to check what was sent.
 * Company registration works out to 800 per unit with a 200 deposit, which the traced totals rely
 * on.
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

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.module.AppTestSupport;
import com.module.UserCookie;
import com.module.payment.CashierActivity;
import com.pb.oservice.OServiceCustBody;
import com.solvinia.chuangkebang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Ordering a product (count, full payment or deposit, coupons, wallet, invoice, remark), then the cashier or paid at once. */
@RunWith(RobolectricTestRunner.class)
public class ServiceConfirmOrderActivityTest extends AppTestSupport {

	/**
	 * The buyer's user id, used to set up their wallet and to count their orders.
	 */
	private long uid;

	@Before
	public void signedIn() {
		uid = signIn(ShopSteps.phone(), "买家").getUid();
		// the service tab left the current base's store
		UserCookie.getInstance().setServiceStoreUuid("store-101");
	}

	private ServiceConfirmOrderActivity companyRegistration() {
		return buy("seq-reg", "prod-reg", "store-101", "有限责任公司", "江苏省", "苏州市", "姑苏区");
	}

	/**
	 * Types into the count dialog that tapping the count opens, then confirms it.
	 */
	private static void count(String typed) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.message)).setText(typed);
		dialog.findViewById(R.id.confirm).performClick();
	}

	@Test
	public void anOrderWithCouponWalletAndInvoiceGoesToTheCashierForTheRest() {
		// Balance 300, coupon 7001 worth 100 and coupon 7002 worth 50.
		control("wallet?uid=" + uid + "&balance=300&coupons=7001:100,7002:50");
		ServiceConfirmOrderActivity confirm = companyRegistration();
		assertEquals("公司注册", text(confirm, R.id.item_name));
		assertEquals("姑苏服务站", text(confirm, R.id.item_location));
		assertEquals("300.00", text(confirm, R.id.balance_desc));
		assertEquals("2张优惠券", text(confirm, R.id.coupon_count));
		// Two units at 800 give 1600.
		confirm.findViewById(R.id.add).performClick();
		assertEquals("￥1600.00", text(confirm, R.id.total_pay));

		confirm.findViewById(R.id.coupon_container).performClick();
		PickCouponActivity coupons = next(confirm, PickCouponActivity.class);
		click(coupons, "创业券ID:CKB-7001");
		coupons.findViewById(R.id.id_confirm).performClick();
		back(confirm, coupons);
		assertEquals("已经抵用100.00元", text(confirm, R.id.coupon));
		confirm.findViewById(R.id.balance_toggle_button).performClick();
		// 1600 minus the 100 coupon minus the whole 300 balance leaves 1200.
		assertEquals("￥1200.00", text(confirm, R.id.total_pay));

		confirm.findViewById(R.id.bill_container).performClick();
		ActWealEditTickets bill = next(confirm, ActWealEditTickets.class);
		((EditText) bill.findViewById(R.id.ticket_owener_name)).setText("星河软件工作室");
		((EditText) bill.findViewById(R.id.ticket_detail)).setText("咨询费");
		bill.findViewById(R.id.id_bill_confirm).performClick();
		back(confirm, bill);
		assertTrue(texts(confirm).contains("星河软件工作室"));

		String payNo = pay(confirm, "周一上午上门");
		CashierActivity cashier = next(confirm, CashierActivity.class);
		// The rest, 1200, goes to the cashier with jump type 2.
		assertEquals(1200f, cashier.getIntent().getFloatExtra("pay_money", 0), 0.001);
		assertEquals(2, cashier.getIntent().getIntExtra("jump_type", 0));
		JsonObject order = last("orders");
		assertEquals(uid, order.get("uid").getAsLong());
		assertEquals(2, order.get("num").getAsInt());
		// full stays the undiscounted 1600, while wallet holds the 300 used.
		assertEquals(1600, order.get("full").getAsDouble(), 0);
		assertEquals(300, order.get("wallet").getAsDouble(), 0);
		assertEquals(payNo, order.get("payNo").getAsString());
		assertEquals("星河软件工作室", order.get("billTitle").getAsString());
		assertEquals("周一上午上门", order.get("remark").getAsString());
		assertEquals(1200, last("payments").get("amount").getAsDouble(), 0);
	}

	@Test
	public void theCountStaysFromOneToNinetyNine() {
		ServiceConfirmOrderActivity confirm = companyRegistration();
		// At count 1 the minus tap is refused with its toast.
		confirm.findViewById(R.id.minus).performClick();
		assertEquals("数量不能小于0", lastToast());
		confirm.findViewById(R.id.product_count).performClick();
		// 100 is over the limit and 0 is under it; after both the count is still 1.
		count("100");
		assertEquals("数量不能大于99", lastToast());
		confirm.findViewById(R.id.product_count).performClick();
		count("0");
		assertEquals("数量不能小于1", lastToast());
		assertEquals("1", text(confirm, R.id.product_count));
		confirm.findViewById(R.id.product_count).performClick();
		count("99");
		confirm.findViewById(R.id.add).performClick();
		assertEquals("数量不能大于99", lastToast());
		// 99 × 800 = 79200, since the refused add left the count at 99.
		assertEquals("￥79200.00", text(confirm, R.id.total_pay));
		pay(confirm, "99份");
		assertEquals(99, last("orders").get("num").getAsInt());
	}

	@Test
	public void theRemarkIsRequiredAndAtMostFiftyCharacters() {
		ServiceConfirmOrderActivity confirm = companyRegistration();
		confirm.findViewById(R.id.pay).performClick();
		assertEquals("订单备注必填", lastToast());
		((EditText) confirm.findViewById(R.id.remark)).setText("备".repeat(51));
		// 51 characters are refused; 50 are accepted below.
		confirm.findViewById(R.id.pay).performClick();
		assertEquals("订单备注不能超过50个字", lastToast());
		// Lets any request from the refused taps finish before checking that no order exists.
		settle();
		assertEquals(0, mine("orders", uid).size());
		pay(confirm, "备".repeat(50));
		assertEquals(1, mine("orders", uid).size());
	}

	@Test
	public void aDepositIsOfferedOnlyWhereTheProductTakesOne() {
		ServiceConfirmOrderActivity fullOnly = buy("seq-tm", "prod-tm", "store-101", "单类", "江苏省", "苏州市", "吴中区");
		// A product without a deposit hides the deposit choice.
		assertEquals(View.GONE, fullOnly.findViewById(R.id.deposite).getVisibility());

		ServiceConfirmOrderActivity confirm = companyRegistration();
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.deposite).getVisibility());
		confirm.findViewById(R.id.deposite).performClick();
		// The deposit is 200 for one unit, and coupons are hidden while it is picked.
		assertEquals("￥200.00", text(confirm, R.id.total_pay));
		assertEquals(View.GONE, confirm.findViewById(R.id.coupon_container).getVisibility());
		pay(confirm, "先付定金");
		Intent cashier = shadowOf(confirm).getNextStartedActivity();
		assertEquals(200f, cashier.getFloatExtra("pay_money", 0), 0.001);
		// A deposit goes to the cashier with jump type 3 and is recorded as payType 1.
		assertEquals(3, cashier.getIntExtra("jump_type", 0));
		assertEquals("1", last("orders").get("payType").getAsString());
	}

	@Test
	public void aZeroAmountIsPaidAtOnce() {
		// A product whose total is 0: pay returns an empty pay number, no cashier opens and the
		// order is marked paid at once.
		ServiceConfirmOrderActivity confirm = buy("f_WuFtKr4Reb98ekb0pbcY", "5q8-ZDjw4uza5pzjEDmwCY", "-1", "方案咨询", "江苏省", "苏州市", "吴中区");
		assertEquals("￥0.00", text(confirm, R.id.total_pay));
		assertEquals("", pay(confirm, "想了解贷款"));
		assertEquals("支付成功", lastToast());
		next(confirm, ServiceOrderSuccessActivity.class);
		assertEquals("paid", last("orders").get("stage").getAsString());
	}

	@Test
	public void payingBeforeThePayInfoCameSendsNoOrder() {
		// Makes the server fail the buy-to-pay request with this message, so the screen never gets
		// its pay info.
		control("fail?op=Cmd_BuyToPay&message=购物车维护中");
		Intent intent = new Intent().putExtra("condition_uuid", "cond-reg-llc").putExtra("product_uuid", "prod-reg")
				.putExtra("store_uuid", "store-101").putExtra("region_id", 320508L);
		ServiceConfirmOrderActivity confirm = Robolectric.buildActivity(ServiceConfirmOrderActivity.class, intent).setup().get();
		waitFor(() -> "购物车维护中".equals(lastToast()));
		((EditText) confirm.findViewById(R.id.remark)).setText("周一上午上门");
		// Tapping pay then sends nothing, even with a valid remark.
		confirm.findViewById(R.id.pay).performClick();
		settle();
		assertEquals(0, mine("orders", uid).size());
	}

	@Test
	public void aLowerCountKeepsTheWalletWithinTheTotal() {
		control("wallet?uid=" + uid + "&balance=2000&coupons=7001:100");
		ServiceConfirmOrderActivity confirm = companyRegistration();
		// Count 2 makes 1600, which the 2000 balance covers in full, so the total shows 0.
		confirm.findViewById(R.id.add).performClick();
		confirm.findViewById(R.id.balance_toggle_button).performClick();
		assertEquals("￥0.00", text(confirm, R.id.total_pay));
		// Dropping to one unit caps the wallet use at the new 800 total, and that is the amount
		// the order records.
		confirm.findViewById(R.id.minus).performClick();
		assertEquals("￥0.00", text(confirm, R.id.total_pay));
		assertEquals("-￥800.00", text(confirm, R.id.total_balance));
		assertEquals("", pay(confirm, "一份"));
		assertEquals(800, last("orders").get("wallet").getAsDouble(), 0);
	}

	@Test
	public void couponsClearedBySwitchingPaymentAreNotSent() {
		control("wallet?uid=" + uid + "&balance=0&coupons=7001:100");
		ServiceConfirmOrderActivity confirm = companyRegistration();
		confirm.findViewById(R.id.coupon_container).performClick();
		PickCouponActivity coupons = next(confirm, PickCouponActivity.class);
		click(coupons, "创业券ID:CKB-7001");
		coupons.findViewById(R.id.id_confirm).performClick();
		back(confirm, coupons);
		// 800 less the 100 coupon.
		assertEquals("￥700.00", text(confirm, R.id.total_pay));
		confirm.findViewById(R.id.deposite).performClick();
		// Switching to the deposit and back clears the coupon, so the full 800 is shown and sent.
		confirm.findViewById(R.id.fullpay).performClick();
		assertEquals("￥800.00", text(confirm, R.id.total_pay));
		pay(confirm, "全款");
		assertEquals(800f, shadowOf(confirm).getNextStartedActivity().getFloatExtra("pay_money", 0), 0.001);
	}

	/** A coupon row the list reuses for another coupon shows and reports that coupon's own tick. */
	@Test
	public void aReusedCouponRowShowsItsOwnCoupon() {
		ArrayList<OServiceCustBody.Card> cards = new ArrayList<>();
		for (long id : new long[] { 7001, 7002 }) {
			// Two cards worth 50 each.
			cards.add(OServiceCustBody.Card.newBuilder().setCardId(id).setCardNo("CKB-" + id).setCanUesBal(50).build());
		}
		PickCouponActivity pick = Robolectric.buildActivity(PickCouponActivity.class, new Intent().putExtra("cards", cards)).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.listview);
		click(pick, "创业券ID:CKB-7001");
		// Asks the adapter for position 1 while handing it the row that shows position 0, on which
		// 7001 is ticked.
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		// The reused row shows 7002's own unticked state, not 7001's tick.
		assertFalse(((CheckBox) row.findViewById(R.id.check_box)).isChecked());
		row.performClick();
		pick.findViewById(R.id.id_confirm).performClick();
		// Both coupons come back as picked: 7001 ticked earlier and 7002 ticked now.
		assertEquals(cards, shadowOf(pick).getResultIntent().getSerializableExtra("picked_cards"));
	}
}
