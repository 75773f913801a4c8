/*
 * Books the same meeting room twice on one day through the Bookings helpers: a free evening slot
 * and a partly paid morning block. The test then opens the order list from the success screen and
 * a booking's detail from the list. It pins down the list's row text, the prices, the order of the
 * rows and the payment line in the detail.
 */
package com.module.me.ui.act;

import static com.module.home.ui.act.Bookings.pickSlots;
import static com.module.home.ui.act.Bookings.reserver;
import static com.module.home.ui.act.Bookings.roomForm;
import static com.module.home.ui.act.Bookings.row;
import static com.module.home.ui.act.Bookings.tap;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.module.AppTestSupport;
import com.module.home.ui.act.BoardRoomOrderSuccessActivity;
import com.module.home.ui.act.BoardRoomReserveActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** My meeting-room bookings, newest first, with their price, and a booking's detail. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomOrderListActivityTest extends AppTestSupport {

	@Test
	public void aPaidAndAFreeBookingShowInMyList() {
		reserver("张三", 201);
		LocalDate day = LocalDate.now().plusDays(3);
		BoardRoomReserveActivity free = roomForm("江景会议室");
		// Slot indices count half-hours from 8:00, so slot i starts at 8:00 plus 30·i minutes: 20
		// starts at 18:00 and 21 ends at 19:00, the row asserted below.
		pickSlots(free, day, 20, 21);
		((EditText) free.findViewById(R.id.remark_edit)).setText("路演彩排");
		free.findViewById(R.id.submit).performClick();
		waitFor(() -> "提交成功".equals(lastToast()));
		BoardRoomOrderSuccessActivity done = next(free, BoardRoomOrderSuccessActivity.class);
		// 当天还剩 1 个免费小时：6 个半小时里 4 个收费
		BoardRoomReserveActivity paid = roomForm("江景会议室");
		// Slots 0 to 5 span 8:00-11:00; the ￥240 asserted later for the four charged half-hours
		// works out to ￥60 each.
		pickSlots(paid, day, 0, 5);
		paid.findViewById(R.id.submit).performClick();
		// The second submit is awaited by the form closing rather than by a toast.
		waitFor(() -> paid.isFinishing());

		done.findViewById(R.id.order_list).performClick();
		MeetingRoomOrderListActivity list = next(done, MeetingRoomOrderListActivity.class);
		waitFor(() -> texts(list).contains("共2条订单"));
		String first = texts(row(list.findViewById(R.id.listview), day + " 18:00-19:00"));
		assertTrue(first, first.contains("江景会议室") && first.contains("浦东创客邦") && first.contains("今天")
				&& first.contains("￥0") && first.contains("路演彩排"));
		assertTrue(texts(row(list.findViewById(R.id.listview), day + " 8:00-11:00")).contains("￥240"));
		// The 8:00 block must appear before the 18:00 one in the list's text.
		assertTrue(texts(list).indexOf(" 8:00-11:00") < texts(list).indexOf("18:00-19:00"));

		tap(list.findViewById(R.id.listview), day + " 8:00-11:00");
		MeetingRoomOrderDetailActivity detail = next(list, MeetingRoomOrderDetailActivity.class);
		// The detail loads asynchronously, so the test waits for its payment line before checking
		// the room and time.
		waitFor(() -> texts(detail).contains("￥240(支付宝 ￥240)"));
		assertTrue(texts(detail).contains("江景会议室") && texts(detail).contains(day + " 8:00-11:00"));
	}
}
