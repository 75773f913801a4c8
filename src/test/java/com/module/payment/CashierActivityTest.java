/*
 * Pays for a 99-yuan activity sign-up through the cashier screen with the Alipay and WeChat SDK
 * doubles, which report failure unless setNextPaid was called. cashierForASignUp makes a fresh
 * payer on each call. pay tells the server the pay number is paid once the app finishes.
 * payByWeChat routes WeChat's answer through the app's WXPayEntryActivity back into a cashier that
 * is already open. The jump type given to the cashier decides which success screen follows.
 */
package com.module.payment;

import static com.module.base.ui.act.BaseApplyActivityTest.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.module.AppTestSupport;
import com.module.base.ui.act.BaseActionApplyActivity;
import com.module.base.ui.act.BaseActionApplyActivityTest;
import com.module.base.ui.act.BaseActionDetailActivity;
import com.module.base.ui.act.BaseActionPayActivity;
import com.module.home.ui.act.BoardRoomOrderSuccessActivity;
import com.module.service.ui.ServiceOrderPartSuccessActivity;
import com.module.service.ui.ServiceOrderSuccessActivity;
import com.solvinia.chuangkebang.R;
import com.solvinia.chuangkebang.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The cashier pays with Alipay or WeChat as picked; unpaid ends in failure, paid goes on by the jump type. */
@RunWith(RobolectricTestRunner.class)
public class CashierActivityTest extends AppTestSupport {

	@Test
	public void unpaidAlipayEndsInFailure() {
		CashierActivity cashier = cashierForASignUp();
		// Alipay is the preselected method.
		assertTrue(cashier.findViewById(R.id.alipay).isSelected());
		cashier.findViewById(R.id.id_pay_now).performClick();
		// The dialog text is its message and then its button, each followed by a newline.
		waitFor(() -> dialogText().equals("支付失败\n确定\n"));
		assertFalse(cashier.isFinishing());
		// The server holds an unpaid payment row with this pay number, amount and subject; the
		// match depends on the field order shown.
		assertTrue(control("state?table=payments").contains("\"payNo\":\"" + payNo(cashier) + "\",\"amount\":99.0,\"subject\":\"硬件团队投融资对接会\",\"paid\":false"));
	}

	@Test
	public void weChatHandsItsAnswerBackThroughThePayCallback() {
		CashierActivity host = cashierForASignUp();
		// Reuses the sign-up's pay number for a meeting-room cashier.
		CashierActivity.startActivityFromMeetingRoom(host, payNo(host), 99f, "路演厅", "明天 9:00-10:00");
		ActivityController<CashierActivity> room = Robolectric.buildActivity(CashierActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		room.get().findViewById(R.id.wxpay_container).performClick();
		assertTrue(room.get().findViewById(R.id.wxpay).isSelected());
		assertFalse(room.get().findViewById(R.id.alipay).isSelected());
		payByWeChat(room);
		// The WeChat request's prepay id is wx followed by the pay number.
		assertEquals("wx" + payNo(host), ((PayReq) IWXAPI.getLastReq()).prepayId);
		assertEquals("支付失败\n确定\n", dialogText());
		assertFalse(room.get().isFinishing());

		// Closes the failure dialog so it does not stay open over the second attempt.
		ShadowDialog.getLatestDialog().dismiss();
		IWXAPI.setNextPaid();
		payByWeChat(room);
		assertEquals("支付成功", lastToast());
		assertTrue(texts(next(room.get(), BoardRoomOrderSuccessActivity.class)).contains("会议室:路演厅\n使用时间:明天 9:00-10:00"));
	}

	@Test
	public void aPaidSignUpCountsAndItsPayNumberCannotBePaidAgain() {
		CashierActivity cashier = cashierForASignUp();
		pay(cashier);
		assertTrue(cashier.isFinishing());
		// A sign-up payment finishes the cashier without opening a success screen.
		assertEquals(null, shadowOf(cashier).getNextStartedActivity());

		BaseActionDetailActivity detail = Robolectric.buildActivity(BaseActionDetailActivity.class,
				new android.content.Intent().putExtra("activityid", 5002L)).setup().get();
		// The detail page of activity 5002 now tags this user as signed up.
		waitFor(() -> "已报名".equals(((android.widget.TextView) detail.findViewById(R.id.apply_tag)).getText().toString()));

		// The same intent carries the same pay number, which the server now refuses as already
		// paid.
		CashierActivity again = Robolectric.buildActivity(CashierActivity.class, cashier.getIntent()).setup().get();
		again.findViewById(R.id.id_pay_now).performClick();
		waitFor(() -> dialogText().equals("该支付单已支付\n确定\n"));
	}

	@Test
	public void aPaidOrderGoesOnToItsSuccessScreen() {
		// Jump types and their success screens, matched by index; each round signs up a new payer.
		int[] jumps = { CashierActivity.JUMP_TO_SERVICE_ORDER_LIST, CashierActivity.JUMP_TO_SERVICE_ORDER_PART_LIST };
		Class<?>[] screens = { ServiceOrderSuccessActivity.class, ServiceOrderPartSuccessActivity.class };
		for (int i = 0; i < jumps.length; i++) {
			CashierActivity host = cashierForASignUp();
			CashierActivity.startActivity(host, payNo(host), 99f, jumps[i]);
			CashierActivity cashier = next(host, CashierActivity.class);
			pay(cashier);
			assertEquals(screens[i].getName(), shadowOf(cashier).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Pays with WeChat: WeChat opens the app's pay callback, which hands its answer back to the
	 * cashier already open.
	 */
	private static void payByWeChat(ActivityController<CashierActivity> cashier) {
		cashier.get().findViewById(R.id.id_pay_now).performClick();
		// Waits until WeChat's launch is queued on the application before taking the callback
		// screen.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		WXPayEntryActivity callback = next(cashier.get(), WXPayEntryActivity.class);
		// The callback screen finishes as soon as it has passed the answer on.
		assertTrue(callback.isFinishing());
		// Delivers the callback's intent to the open cashier as a new intent, then runs the main
		// looper so the cashier handles it.
		cashier.newIntent(shadowOf(callback).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new user signs up for the paid activity and reaches the cashier from its pay screen. */
	private static CashierActivity cashierForASignUp() {
		signIn(phone(), "付款人");
		BaseActionApplyActivity form = BaseActionApplyActivityTest.open(5002, "硬件团队投融资对接会");
		BaseActionApplyActivityTest.send(form);
		BaseActionPayActivity pay = next(form, BaseActionPayActivity.class);
		pay.findViewById(R.id.pay_container).performClick();
		waitFor(pay::isFinishing);
		return next(pay, CashierActivity.class);
	}

	/** The payer pays in the Alipay client, which then tells the server the pay number is paid. */
	private static void pay(CashierActivity cashier) {
		// Without this, the Alipay double reports an unpaid result.
		PayTask.setNextPaid();
		cashier.findViewById(R.id.id_pay_now).performClick();
		waitFor(cashier::isFinishing);
		assertEquals("支付成功", lastToast());
		// Only after this call does the server count the pay number as paid.
		control("paid?payNo=" + payNo(cashier));
	}

	private static String payNo(Activity cashier) {
		return cashier.getIntent().getStringExtra("pay_no");
	}
}
