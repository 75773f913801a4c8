/*
 * Checks the list of all activities of base 101. The test waits for the server's rows, then
 * compares their order, places, dates counted from today and sign-up states. It then checks that
 * the list shows no load-more footer and that tapping a row opens that activity's detail with the
 * row's id.
 */
package com.module.base.ui.act;

import static com.module.base.ui.act.BaseDetailActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.module.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/** All activities of a base. */
@RunWith(RobolectricTestRunner.class)
public class AllActionActivityTest extends AppTestSupport {

	@Test
	public void allActivitiesOfABaseShowTheirSignUpStateAndOpenTheirDetail() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllActionActivity.class).putExtra("baseid", 101L);
		AllActionActivity all = Robolectric.buildActivity(AllActionActivity.class, intent).setup().get();
		waitFor(() -> texts(all).contains("创客邦周年开放日"));
		// Dates are built from today because the server's data is relative to it: one activity a
		// week ahead still open, one thirty days back already closed. The rows' texts must follow
		// each other in exactly this order.
		assertTrue(texts(all).contains("创业沙龙：产品从0到1\n苏州市\n" + LocalDate.now().plusDays(7) + " 14:00\n报名中\n"
				+ "创客邦周年开放日\n苏州市\n" + LocalDate.now().minusDays(30) + " 10:00\n报名结束\n"));
		// The footer being gone shows that the list took this single answer as its last page.
		assertEquals(View.GONE, AllServerActivityTest.loadMore(all).getVisibility());
		click(all, "创业沙龙：产品从0到1");
		assertEquals(5001, next(all, BaseActionDetailActivity.class).getIntent().getLongExtra("activityid", 0));
	}
}
