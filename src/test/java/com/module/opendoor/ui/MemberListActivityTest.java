/*
 * Drives the member-admin screens end to end against the test server. An admin's list loads the
 * company's members, and the add screen posts a new member whose name and phone come from a fresh
 * number. The search box then narrows the list, and a confirmed delete removes the row from both
 * the screen and the server's doorMembers table. A plain member is turned away from the list.
 */
package com.module.opendoor.ui;

import static com.module.opendoor.ui.OpenDoorActivityTest.find;
import static com.module.opendoor.ui.OpenDoorActivityTest.freshPhone;
import static com.module.opendoor.ui.OpenDoorActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.module.AppTestSupport;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A company's admin lists, searches, adds and deletes its members. The member list is started by
 * its intent, as the Me hub's row starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberListActivityTest extends AppTestSupport {

	/**
	 * Fills both fields and taps add at once. A missing field shows its message in a dialog, which
	 * is why callers read dialogText right after.
	 */
	static void add(AddMemberActivity add, String name, String phone) {
		((EditText) add.findViewById(R.id.name)).setText(name);
		((EditText) add.findViewById(R.id.phone)).setText(phone);
		add.findViewById(R.id.add).performClick();
	}

	@Test
	public void anAdminAddsAMemberFindsAndDeletesIt() {
		user("admin");
		ActivityController<MemberListActivity> controller = Robolectric.buildActivity(MemberListActivity.class).setup();
		MemberListActivity list = controller.get();
		// Waits for the loaded list, which holds 张伟's row and phone but not 李娜's.
		waitFor(() -> texts(list).contains("张伟") && texts(list).contains("13800000012"));
		assertFalse(texts(list).contains("李娜"));

		list.findViewById(R.id.add_member).performClick();
		// The pause and the later resume mirror leaving the list and coming back to it; the new
		// name is only awaited after the resume.
		controller.pause();
		AddMemberActivity add = next(list, AddMemberActivity.class);
		String phone = freshPhone();
		// For phone 13956789012 the name is 新成员9012, so the name follows the fresh phone.
		String name = "新成员" + phone.substring(7);
		add(add, name, phone);
		waitFor(add::isFinishing);
		assertEquals("添加成功", lastToast());
		controller.resume();
		waitFor(() -> texts(list).contains(name));

		((EditText) list.findViewById(R.id.search)).setText(phone.substring(3));
		// Searching by the eight digits after 139 (56789012 for 13956789012) filters 张伟's
		// 13800000012 out, leaving the new row to find.
		waitFor(() -> !texts(list).contains("张伟"));
		((View) find(list.getWindow().getDecorView(), name).getParent()).findViewById(R.id.delete).performClick();
		assertTrue(dialogText().contains("是否删除该成员?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(() -> "删除成功".equals(lastToast()));
		assertFalse(texts(list).contains(name));
		// The server's doorMembers table must no longer hold the phone, not only the screen.
		assertFalse(control("state?table=doorMembers").contains(phone));
	}

	@Test
	public void addNeedsANameAndAPhoneAndOnlyAnAdminManages() {
		user("admin");
		AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
		// Each invalid submit keeps the screen open. A phone that is already a member is refused
		// by the server with a toast, not a dialog.
		add(add, "", "13900000000");
		assertTrue(dialogText().contains("名字不能为空"));
		add(add, "某人", "");
		assertTrue(dialogText().contains("手机号码不能为空"));
		add(add, "某人", "13800000011");
		waitFor(() -> "该手机号已是成员".equals(lastToast()));
		assertFalse(add.isFinishing());

		// A plain member opening the list gets a not-admin toast and no member rows.
		user("member");
		MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class).setup().get();
		waitFor(() -> "您不是管理员".equals(lastToast()));
		assertFalse(texts(list).contains("张伟"));
	}
}
