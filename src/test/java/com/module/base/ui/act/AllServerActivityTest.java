/*
 * Checks that a base's service providers come in pages. Base 201's first answer fills ten rows and
 * shows the load-more footer, and a click fetches the rest. Once the list holds twelve rows the
 * footer hides. loadMore reads that footer and is also used by AllActionActivityTest.
 */
package com.module.base.ui.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.module.AppTestSupport;
import com.pb.base.BaseCMDStub;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** All service providers of a base, page by page. */
@RunWith(RobolectricTestRunner.class)
public class AllServerActivityTest extends AppTestSupport {

	@Test
	public void allServiceProvidersComeTenAPageUntilTheLast() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllServerActivity.class).putExtra("baseid", 201L);
		AllServerActivity all = Robolectric.buildActivity(AllServerActivity.class, intent).setup().get();
		waitFor(() -> texts(all).contains("海纳资本\n投资"));
		ListView list = (ListView) all.findViewById(R.id.listview);
		// The ListView wraps its adapter to add the footer, so rows are counted on the wrapped
		// adapter; the outer count would include the footer.
		assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(View.VISIBLE, loadMore(all).getVisibility());
		loadMore(all).performClick();
		// Waits for the second page's two rows to be added after the first ten, giving twelve in
		// all.
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 12);
		assertEquals(View.GONE, loadMore(all).getVisibility());
		// Index 11 is the twelfth row, the last of the second page. The items are
		// BaseCMDStub.BaseServe objects.
		Object last = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(11);
		assertEquals("乐享餐饮", ((BaseCMDStub.BaseServe) last).getServeName());
	}

	/** The list's "加载更多" footer. */
	static TextView loadMore(android.app.Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The footer sits at the last position of the outer adapter, and getView with no view to
		// reuse returns it. Its first child is the text that is read.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return (TextView) ((android.view.ViewGroup) footer).getChildAt(0);
	}
}
