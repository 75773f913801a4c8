/*
 * Covers meeting-room booking through the Bookings helpers. `reserver` signs in a user tied to a
 * base number, `roomForm` opens a named room's reserve form, and `pickSlots` or `slotPicker`
 * choose a day and a run of half-hour slots by index in PickRoomDateActivity. The tests check the
 * hours and price the form derives, free bookings ending on the success screen, paid ones opening
 * CashierActivity, and the server's order and payment rows. Other cases cover the reserve gate for
 * users without a base and a slot booked by someone else while a form was open.
 */
package com.module.home.ui.act;

import static com.module.home.ui.act.Bookings.home;
import static com.module.home.ui.act.Bookings.pickDate;
import static com.module.home.ui.act.Bookings.pickSlots;
import static com.module.home.ui.act.Bookings.reserver;
import static com.module.home.ui.act.Bookings.roomForm;
import static com.module.home.ui.act.Bookings.rows;
import static com.module.home.ui.act.Bookings.says;
import static com.module.home.ui.act.Bookings.slot;
import static com.module.home.ui.act.Bookings.slotPicker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.module.AppTestSupport;
import com.module.UserCookie;
import com.module.base.ui.act.MainActivity;
import com.module.login.UserInfo;
import com.module.payment.CashierActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/** Reserving a meeting room: the reserve gate, the room list, the half-hour slots and their rules, the price, and submitting. */
@RunWith(RobolectricTestRunner.class)
public class BoardRoomReserveActivityTest extends AppTestSupport {

	/**
	 * Read once when the class loads, so every test in a run books relative to the same day.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	private static String text(BoardRoomReserveActivity form, int id) {
		return texts(form.findViewById(id)).trim();
	}

	/** Submits a booking with no payment due; returns the success screen. */
	static BoardRoomOrderSuccessActivity submitFree(BoardRoomReserveActivity form) {
		// With nothing to pay, submitting shows the "提交成功" toast and then opens the success
		// screen.
		form.findViewById(R.id.submit).performClick();
		waitFor(() -> "提交成功".equals(lastToast()));
		return next(form, BoardRoomOrderSuccessActivity.class);
	}

	@Test
	public void aFreeBookingFromHomeEndsOnTheSuccessScreen() {
		UserInfo user = reserver("张三", 101);
		MainActivity main = home();
		waitFor(() -> UserCookie.getInstance().isReserve());
		main.findViewById(R.id.reserve_boardroom).performClick();
		BoardRoomListActivity list = next(main, BoardRoomListActivity.class);
		assertEquals("姑苏创客邦", texts(list.findViewById(com.alanyan.ui.R.id.title)).trim());
		BoardRoomReserveActivity form = roomForm(list, "小会议室");

		// Slots 2 to 5 read as 9:00-11:00, so index i starts at 8:00 plus i half hours. Four half
		// hours make 2.0 hours, all within the two free hours, so the price is ¥0.
		pickSlots(form, TODAY.plusDays(1), 2, 5);
		assertEquals(TODAY.plusDays(1) + " 9:00-11:00|2.0小时|,免费2小时|￥0", text(form, R.id.chance_time) + "|"
				+ text(form, R.id.room_use_hour) + "|" + text(form, R.id.room_free_hour) + "|" + text(form, R.id.room_price));
		((EditText) form.findViewById(R.id.remark_edit)).setText("周会");
		String done = texts(submitFree(form));
		assertTrue(done.contains("会议室:小会议室") && done.contains("使用时间:" + TODAY.plusDays(1) + " 9:00-11:00"));
		// The stored order keeps the run's begin and end times, the remark and a price of 0.0.
		JsonObject order = rows("roomOrders", "uid", user.getUid()).get(0);
		assertEquals("9:00 11:00 周会 0.0", order.get("begin").getAsString() + " " + order.get("end").getAsString()
				+ " " + order.get("remark").getAsString() + " " + order.get("price").getAsDouble());
	}

	/** A tall screen shows the whole first page and the list's end. */
	@Test
	@Config(qualifiers = "h4000dp")
	public void aBaseWithMoreRoomsThanAPageLoadsTheNextPageAtTheEnd() {
		// Base 301 is given eleven rooms, one more than the first page shows. Loading more must
		// therefore add exactly one row.
		reserver("郑一", 301);
		control("rooms?base=301&count=11");
		BoardRoomListActivity list = Robolectric.buildActivity(BoardRoomListActivity.class).setup().get();
		waitFor(() -> texts(list).contains("第1室"));
		ListView rooms = (ListView) list.findViewById(R.id.listview);
		int firstPage = rooms.getCount();
		Bookings.tap(rooms, "加载更多");
		waitFor(() -> rooms.getCount() == firstPage + 1);
	}

	@Test
	public void bookedSlotsShowTakenAndTimeBeyondTheFreeHoursGoesToTheCashier() {
		UserInfo first = reserver("李四", 101);
		LocalDate day = TODAY.plusDays(2);
		BoardRoomReserveActivity free = roomForm("小会议室");
		// The first free booking takes slots 2 and 3, 9:00-10:00, using one of that day's two free
		// hours.
		pickSlots(free, day, 2, 3);
		submitFree(free);
		// 当天还剩 1 个免费小时：3 个半小时里 1 个收费
		BoardRoomReserveActivity again = roomForm("小会议室");
		// Slots 12 to 14 are three half hours (1.5 hours). With one free hour left, 0.5 hours is
		// charged at ¥60 an hour, which gives ¥30.00.
		pickSlots(again, day, 12, 14);
		assertEquals(",免费1小时￥30.00", text(again, R.id.room_free_hour) + text(again, R.id.room_price));
		again.findViewById(R.id.submit).performClick();
		waitFor(() -> again.isFinishing());

		reserver("王五", 101);
		BoardRoomReserveActivity form = roomForm("小会议室");
		PickRoomDateActivity picker = slotPicker(form, day);
		// Slots 2, 3 and 14 are booked and show taken. Slot 4 is free and shows nothing, which is
		// why the expected text ends in a space.
		assertEquals("已占用 已占用 已占用 ", texts(slot(picker, 2)).trim() + " " + texts(slot(picker, 3)).trim() + " "
				+ texts(slot(picker, 14)).trim() + " " + texts(slot(picker, 4)).trim());
		// A taken slot is refused with a warning and is not selected.
		slot(picker, 3).performClick();
		says("选择的时间段已被占用");
		for (int i = 4; i <= 9; i++) {
			slot(picker, i).performClick();
		}
		picker.findViewById(R.id.submit).performClick();
		Bookings.back(form, picker);
		// Slots 4 to 9 are 10:00-13:00, three hours. This user has their own two free hours, so
		// one hour is charged: ¥60.00.
		assertEquals("3.0小时￥60.00", text(form, R.id.room_use_hour) + text(form, R.id.room_price));

		form.findViewById(R.id.submit).performClick();
		waitFor(() -> form.isFinishing());
		Intent cashier = shadowOf(form).getNextStartedActivity();
		// The cashier receives the amount as a float and the booked time range.
		assertEquals(CashierActivity.class.getName() + " 60.0 " + day + " 10:00-13:00", cashier.getComponent().getClassName()
				+ " " + cashier.getFloatExtra("pay_money", 0) + " " + cashier.getStringExtra("time"));
		JsonObject pay = rows("payments", "payNo", cashier.getStringExtra("pay_no")).get(0);
		// The payment row exists but stays unpaid, since the cashier was not completed.
		assertEquals("60.0 false", pay.get("amount").getAsDouble() + " " + pay.get("paid").getAsBoolean());
		// The first user holds both orders, the free one and the one sent to the cashier.
		assertEquals(2, rows("roomOrders", "uid", first.getUid()).size());
	}

	@Test
	public void thePickerKeepsOneRunOfSlotsWithinAWeek() {
		reserver("赵六", 101);
		BoardRoomReserveActivity form = roomForm("路演厅");
		form.findViewById(R.id.submit).performClick();
		says("请选择预定的时间");
		PickRoomDateActivity picker = slotPicker(form, null);
		picker.findViewById(R.id.pick_date_container).performClick();
		// A past day is refused.
		pickDate(LocalDate.now().minusDays(1));
		says("请选择晚于当前时间的时间段");
		picker.findViewById(R.id.pick_date_container).performClick();
		// A day eight days ahead is refused.
		pickDate(LocalDate.now().plusDays(8));
		says("只能提前一周预定会议室");
		picker.findViewById(R.id.pick_date_container).performClick();
		// Exactly seven days ahead is the furthest day accepted.
		pickDate(LocalDate.now().plusDays(7));
		assertEquals(LocalDate.now().plusDays(7).toString(), texts(picker.findViewById(R.id.date)).trim());
		picker.findViewById(R.id.pick_date_container).performClick();
		// Today is shown as "今天" rather than as a date.
		pickDate(LocalDate.now());
		assertEquals("今天", texts(picker.findViewById(R.id.date)).trim());

		picker.findViewById(R.id.submit).performClick();
		says("请选择时间段");
		// Slot 6 is not next to 4, so it is refused and only 4 stays selected.
		slot(picker, 4).performClick();
		slot(picker, 6).performClick();
		says("请选择连续的时间段进行预订");
		// 4 and 5 are selected, then 6 joins them. Removing 5 from the middle would split the run,
		// so it is refused.
		slot(picker, 5).performClick();
		slot(picker, 6).performClick();
		slot(picker, 5).performClick();
		says("请选择连续的时间段进行预订");
		// Removing 4 from the end leaves 5 and 6: 10:30-11:30, one hour.
		slot(picker, 4).performClick();
		assertEquals("10:30-11:30,共1.0小时", texts(picker.findViewById(R.id.picked_date)).trim());
		// A deselected slot goes back to showing nothing.
		assertEquals("", texts(slot(picker, 4)).trim());
		// Removing 5 and then 6 leaves no slot chosen.
		slot(picker, 5).performClick();
		slot(picker, 6).performClick();
		says("请选择时间段");
	}

	@Test
	public void withoutAReserveBaseTheGateRemindsAndARoomTakenMeanwhileIsRefused() {
		reserver("钱七", 103);
		// Base 103 has no rooms, so the list shows the empty notice.
		BoardRoomListActivity none = Robolectric.buildActivity(BoardRoomListActivity.class).setup().get();
		waitFor(() -> texts(none).contains("暂无会议室可预订"));
		Bookings.user("孙八");
		// The flag is forced on before home loads. The home screen must clear it for a user with
		// no base, so the button leads to the reminder instead of the room list.
		UserCookie.getInstance().setIsReserve(true);
		MainActivity main = home();
		waitFor(() -> !UserCookie.getInstance().isReserve());
		main.findViewById(R.id.reserve_boardroom).performClick();
		BoardRoomRemindActivity remind = next(main, BoardRoomRemindActivity.class);
		remind.findViewById(R.id.apply_container).performClick();
		Intent base = shadowOf(remind).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), base.getComponent().getClassName());
		// Applying from the reminder returns to MainActivity on page 0.
		assertEquals(0, base.getIntExtra("page_index", -1));

		UserInfo late = reserver("周九", 102);
		// This form is opened first and left idle while another user of the same base books.
		BoardRoomReserveActivity stale = roomForm("洽谈室");
		reserver("吴十", 102);
		BoardRoomReserveActivity first = roomForm("洽谈室");
		pickSlots(first, TODAY.plusDays(1), 2, 3);
		submitFree(first);
		// `reserver` signed in 吴十, so the stale form's user is restored before it submits.
		UserCookie.getInstance().setUserInfo(late);
		// Slots 3 and 4 overlap slot 3, which 吴十 just booked. The server must refuse this, and no
		// order may be stored for the late user.
		pickSlots(stale, TODAY.plusDays(1), 3, 4);
		stale.findViewById(R.id.submit).performClick();
		waitFor(() -> dialogText().contains("选择的时间段已被占用"));
		assertTrue(rows("roomOrders", "uid", late.getUid()).isEmpty());
	}
}
