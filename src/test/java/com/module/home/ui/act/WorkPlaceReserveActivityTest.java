/*
 * Tests the work-station booking form and the membership check in front of it. Users are made
 * through Bookings, with membership set on the server; bookings are read back from the server's
 * "stations" table. One test books end to end from home. Others send logged-out, non-member and
 * expired users to login or to the reminder screen. The rest check the form's date rules, base
 * search and count limits with no booking stored. All dates are relative to TODAY.
 */
package com.module.home.ui.act;

import static com.module.home.ui.act.Bookings.dates;
import static com.module.home.ui.act.Bookings.home;
import static com.module.home.ui.act.Bookings.member;
import static com.module.home.ui.act.Bookings.rows;
import static com.module.home.ui.act.Bookings.says;
import static com.module.home.ui.act.Bookings.stationForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.module.AppTestSupport;
import com.module.UserCookie;
import com.module.base.ui.act.MainActivity;
import com.module.login.LoginActivity;
import com.module.login.UserInfo;
import com.module.ycmember.YcMemberDescActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** Reserving work stations, behind the member gate; the membership description the gate leads to. */
@RunWith(RobolectricTestRunner.class)
public class WorkPlaceReserveActivityTest extends AppTestSupport {

	/**
	 * Fixed once per class, so every date in a test is worked out from the same day.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	@Test
	public void aMemberReservesStationsFromHome() {
		UserInfo user = member("张三", 30);
		MainActivity main = home();
		// Waiting for the member badge makes sure the membership has loaded before the tap, so the
		// check sees a member.
		waitFor(() -> main.findViewById(R.id.user_member).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.reserve_office).performClick();
		WorkPlaceReserveActivity form = Bookings.pickBase(next(main, WorkPlaceReserveActivity.class), "吴中创客邦");
		dates(form, TODAY.plusDays(1), TODAY.plusDays(5));
		form.findViewById(R.id.office_2).performClick();
		// The count starts at 1, and two taps make the applyNum of 3 asserted below (1 + 1 + 1).
		form.findViewById(R.id.num_add).performClick();
		form.findViewById(R.id.num_add).performClick();
		form.findViewById(R.id.apply_container).performClick();
		waitFor(() -> "提交成功".equals(lastToast()));
		next(form, OfficeOrderSucessActivity.class);

		JsonObject row = rows("stations", "uid", user.getUid()).get(0);
		// Each field name is replaced by the booked row's value, turning the field list into a
		// space-separated list of values in the same order.
		String sent = "baseId beginDate endDate stationStyle applyNum applyStatus";
		for (String key : sent.split(" ")) {
			sent = sent.replace(key, row.get(key).getAsString());
		}
		// Expected values, in order: base id, begin date, end date, station style from office_2,
		// count 3, status 0.
		assertEquals("102 " + TODAY.plusDays(1) + " " + TODAY.plusDays(5) + " 2 3 0", sent);
	}

	@Test
	public void theGateSendsNonMembersAndExpiredMembersToTheReminder() {
		// With no one signed in, the reserve button must lead to login.
		MainActivity loggedOut = home();
		loggedOut.findViewById(R.id.reserve_office).performClick();
		next(loggedOut, LoginActivity.class);

		UserInfo user = Bookings.user("李四");
		// A stale local VIP flag is set first; home must replace it with the server's non-member
		// status before the tap.
		UserCookie.getInstance().setIsVip(true);
		MainActivity main = home();
		waitFor(() -> !UserCookie.getInstance().isVip());
		main.findViewById(R.id.reserve_office).performClick();
		WorkPlaceRemindActivity remind = next(main, WorkPlaceRemindActivity.class);
		remind.findViewById(R.id.apply_container).performClick();
		next(remind, YcMemberDescActivity.class);

		// The server moves the membership's expiry to yesterday, and a fresh home must show the
		// expired badge.
		control("member?uid=" + user.getUid() + "&days=-1");
		MainActivity expired = home();
		waitFor(() -> expired.findViewById(R.id.expire_user_member).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, expired.findViewById(R.id.user_member).getVisibility());
		expired.findViewById(R.id.reserve_office).performClick();
		next(expired, WorkPlaceRemindActivity.class);
	}

	@Test
	public void theBeginMayBeTodayAndMovingItPastTheEndClearsTheEnd() {
		// No base is picked, because the date rules are checked regardless of base.
		WorkPlaceReserveActivity form = Robolectric.buildActivity(WorkPlaceReserveActivity.class).setup().get();
		dates(form, TODAY, TODAY.plusDays(2));
		assertEquals(TODAY + " " + TODAY.plusDays(2), texts(form.findViewById(R.id.begin_time)).trim() + " " + texts(form.findViewById(R.id.end_time)).trim());
		form.findViewById(R.id.begin_time_container).performClick();
		Bookings.pickDate(TODAY.plusDays(3));
		// A begin of today+3 is after the end of today+2, so the end field is emptied.
		assertEquals("", texts(form.findViewById(R.id.end_time)).trim());
	}

	@Test
	public void aSearchWithNoMatchEmptiesTheBaseList() {
		WorkPlaceReserveActivity form = Robolectric.buildActivity(WorkPlaceReserveActivity.class).setup().get();
		form.findViewById(R.id.chance_ckb_container).performClick();
		WorkReserveChangeBaseActivity picker = next(form, WorkReserveChangeBaseActivity.class);
		waitFor(() -> texts(picker.findViewById(R.id.listview)).contains("创客邦"));
		((TextView) picker.findViewById(R.id.search_input)).setText("没有的基地");
		picker.findViewById(R.id.search).performClick();
		// The text of the list must become empty when no base matches the search.
		waitFor(() -> texts(picker.findViewById(R.id.listview)).isEmpty());
	}

	@Test
	public void theFormChecksBaseDatesAndCount() {
		UserInfo user = member("王五", 30);
		WorkPlaceReserveActivity empty = Robolectric.buildActivity(WorkPlaceReserveActivity.class).setup().get();
		empty.findViewById(R.id.apply_container).performClick();
		// The form checks for a base first, and the end picker will not open before a begin date.
		says("请选择创客邦");
		empty.findViewById(R.id.end_time_container).performClick();
		says("请先选择开始时间");

		WorkPlaceReserveActivity form = stationForm("姑苏创客邦");
		form.findViewById(R.id.apply_container).performClick();
		says("请选择开始时间");
		form.findViewById(R.id.begin_time_container).performClick();
		// Yesterday is rejected as a begin date.
		Bookings.pickDate(TODAY.minusDays(1));
		says("您选择的日期不正确");
		// A begin equal to the end is rejected, and afterwards the end is still unset, as the next
		// message shows.
		dates(form, TODAY.plusDays(2), TODAY.plusDays(2));
		says("您选择的日期不正确");
		form.findViewById(R.id.apply_container).performClick();
		says("请选择结束时间");
		form.findViewById(R.id.end_time_container).performClick();
		// Begin is today+2, so an end of today+1 falls before it and is rejected.
		Bookings.pickDate(TODAY.plusDays(1));
		says("您选择的日期不正确");

		EditText count = (EditText) form.findViewById(R.id.edit);
		// Typing 150 clamps the count to 99 and shows the maximum message; the add button cannot
		// pass 99.
		count.setText("150");
		says("已达到可订工位的最大数量");
		assertEquals("99", count.getText().toString());
		form.findViewById(R.id.num_add).performClick();
		assertEquals("99", count.getText().toString());
		form.findViewById(R.id.end_time_container).performClick();
		Bookings.pickDate(TODAY.plusDays(3));
		// With valid dates, an empty count is the only thing still blocking the booking.
		count.setText("");
		form.findViewById(R.id.apply_container).performClick();
		says("请选择工位数量");
		// After all the rejected attempts, the server holds no booking for this user.
		assertTrue(rows("stations", "uid", user.getUid()).isEmpty());
	}
}
