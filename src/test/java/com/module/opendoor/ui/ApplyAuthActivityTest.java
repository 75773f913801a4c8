/*
 * Tests ApplyAuthActivity, reached from the door screen's no-permission panel or started with a
 * unit uuid, using OpenDoorActivityTest's helpers. @Before and @After wrap every test with
 * OpenDoorActivityTest.phone() and putPhoneAway(). pickCompany drives CorpListActivity and hands
 * its result back to the form by hand; fill types the name and department and submits. control()
 * reads the doorApplications table to check what the server stored.
 */
package com.module.opendoor.ui;

import static com.module.opendoor.ui.OpenDoorActivityTest.DOOR_A;
import static com.module.opendoor.ui.OpenDoorActivityTest.playDoor;
import static com.module.opendoor.ui.OpenDoorActivityTest.scan;
import static com.module.opendoor.ui.OpenDoorActivityTest.shows;
import static com.module.opendoor.ui.OpenDoorActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.module.AppTestSupport;
import com.pb.opendoor.IGuardManage;
import com.solvinia.chuangkebang.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Applying for door access from the door screen's panels: the company list of the door's unit, the checks, the admin to call. */
@RunWith(RobolectricTestRunner.class)
public class ApplyAuthActivityTest extends AppTestSupport {

	@Before
	public void phone() {
		OpenDoorActivityTest.phone();
	}

	@After
	public void phoneAway() throws InterruptedException {
		OpenDoorActivityTest.putPhoneAway();
	}

	/** Opens the company list from the form, searches (when search is given) and taps the company; returns the unfiltered list. */
	static String pickCompany(ApplyAuthActivity apply, String search, String name) {
		apply.findViewById(R.id.corp).performClick();
		CorpListActivity corps = next(apply, CorpListActivity.class);
		ListView list = (ListView) corps.findViewById(R.id.listview);
		// The full list text is captured before any search narrows it.
		waitFor(() -> texts(corps).contains(name));
		String all = texts(corps);
		if (search != null) {
			((EditText) corps.findViewById(R.id.search)).setText(search);
			// With a search, two adapter items are expected; the loop below starts at 1, so item 0
			// is never taken as a company.
			waitFor(() -> list.getAdapter().getCount() == 2);
		}
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (((IGuardManage.IGuardFrame.IguardGroupTo) list.getAdapter().getItem(i)).getGroupName().equals(name)) {
				// Clicks the item through the list with a freshly built view; the company list
				// then finishes.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		assertTrue(corps.isFinishing());
		// Robolectric does not deliver the result by itself, so the list's code and result intent
		// are passed to the form here.
		shadowOf(apply).receiveResult(corps.getIntent(), shadowOf(corps).getResultCode(), shadowOf(corps).getResultIntent());
		return all;
	}

	static void fill(ApplyAuthActivity apply, String name, String department) {
		((EditText) apply.findViewById(R.id.name)).setText(name);
		((EditText) apply.findViewById(R.id.department)).setText(department);
		apply.findViewById(R.id.submit).performClick();
	}

	@Test
	public void aUserWithoutAccessAppliesFromTheDoorPanel() {
		String phone = user(null);
		OpenDoorActivity door = scan(DOOR_A);
		playDoor(DOOR_A);
		waitFor(() -> shows(door, R.id.no_permission_container));
		door.findViewById(R.id.go_auth).performClick();
		ApplyAuthActivity apply = next(door, ApplyAuthActivity.class);

		pickCompany(apply, null, "木叶设计");
		// phone.substring(7) is the last four digits of the 11-digit number, which makes the name
		// per-user.
		fill(apply, "申请人" + phone.substring(7), "设计部");
		waitFor(apply::isFinishing);
		ApplyAuthSuccessActivity done = next(apply, ApplyAuthSuccessActivity.class);
		// The success screen names the admin and their number, which the phone row offers to call.
		assertTrue(texts(done).contains("李娜") && texts(done).contains("(13800000002)"));
		done.findViewById(R.id.phone).performClick();
		assertTrue(dialogText().contains("是否拨打管理员电话?"));

		String applications = control("state?table=doorApplications");
		// The stored record ties the mobile number to company corp-muye and unit 9001.
		assertTrue(applications.contains("\"mobile\":\"" + phone + "\",\"group\":\"corp-muye\",\"unit\":9001,\"name\":\"申请人"));
		assertTrue(applications.contains("\"dept\":\"设计部\""));
		// A new scan still shows no permission: applying does not grant access by itself.
		OpenDoorActivity again = scan(DOOR_A);
		playDoor(DOOR_A);
		waitFor(() -> shows(again, R.id.no_permission_container));
	}

	@Test
	public void theFormNamesWhatIsMissingAndListsTheUnitsCompanies() {
		user(null);
		ApplyAuthActivity apply = Robolectric.buildActivity(ApplyAuthActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ApplyAuthActivity.class).putExtra("uuid", 9001L)).setup().get();
		fill(apply, "某人", "某部");
		// Submitting with no company chosen is refused in a dialog.
		assertTrue(dialogText().contains("请选择公司"));

		// 星河 narrows the list; the text captured before the search shows 木叶设计 but not 浦江数据.
		String all = pickCompany(apply, "星河", "星河软件工作室");
		assertTrue(all.contains("木叶设计"));
		assertFalse(all.contains("浦江数据"));
		assertEquals("星河软件工作室", ((TextView) apply.findViewById(R.id.corp)).getText().toString());
		fill(apply, "", "研发部");
		assertTrue(dialogText().contains("姓名不能为空"));
		fill(apply, "某人", "");
		assertTrue(dialogText().contains("部门不能为空"));
		// Once pending work has run, none of the refused submits may have closed the form or
		// reached the server.
		settle();
		assertFalse(apply.isFinishing());
		assertFalse(control("state?table=doorApplications").contains("研发部"));
	}
}
