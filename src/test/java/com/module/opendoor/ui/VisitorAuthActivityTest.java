/*
 * Checks visitor authorisation across two users. A member loads the doors they may share, picks
 * one and submits a visitor's phone, and the server records the grant. After signing in as that
 * visitor, a scan of DOOR_A opens the door with a status 0 key on the no-authorisation panel. The
 * door-screen helpers and the BLE phone setup come from OpenDoorActivityTest.
 */
package com.module.opendoor.ui;

import static com.module.opendoor.ui.OpenDoorActivityTest.DOOR_A;
import static com.module.opendoor.ui.OpenDoorActivityTest.find;
import static com.module.opendoor.ui.OpenDoorActivityTest.freshPhone;
import static com.module.opendoor.ui.OpenDoorActivityTest.openedWithKey;
import static com.module.opendoor.ui.OpenDoorActivityTest.playDoor;
import static com.module.opendoor.ui.OpenDoorActivityTest.scan;
import static com.module.opendoor.ui.OpenDoorActivityTest.shows;
import static com.module.opendoor.ui.OpenDoorActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.widget.EditText;

import com.module.AppTestSupport;
import com.solvinia.chuangkebang.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A member authorises a visitor's phone for doors; the visitor's scan then opens them. The screen
 * is started by its intent, as the Me hub's row starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorAuthActivityTest extends AppTestSupport {

	@Before
	public void phone() {
		OpenDoorActivityTest.phone();
	}

	@After
	public void phoneAway() throws InterruptedException {
		OpenDoorActivityTest.putPhoneAway();
	}

	/**
	 * Returns only once the door list has loaded, so callers can tap door rows right away.
	 */
	static VisitorAuthActivity start() {
		VisitorAuthActivity auth = Robolectric.buildActivity(VisitorAuthActivity.class).setup().get();
		waitFor(() -> texts(auth).contains("door-101-a"));
		return auth;
	}

	static void submit(VisitorAuthActivity auth, String phone) {
		((EditText) auth.findViewById(R.id.phone)).setText(phone);
		auth.findViewById(R.id.submit).performClick();
	}

	@Test
	public void aMemberAuthorisesAVisitorWhoseScanThenOpens() {
		user("member");
		VisitorAuthActivity auth = start();
		// The member's doors include both door-101 entries but not door-201-a.
		assertTrue(texts(auth).contains("door-101-b"));
		assertFalse(texts(auth).contains("door-201-a"));
		String visitor = freshPhone();
		find(auth.getWindow().getDecorView(), "door-101-a").performClick();
		submit(auth, visitor);
		waitFor(auth::isFinishing);
		next(auth, VisitorAuthSuccessActivity.class);
		// The contains check needs memberMobile directly followed by deviceId in the stored row's
		// JSON.
		assertTrue(control("state?table=visitorAuths").contains("\"memberMobile\":\"" + visitor + "\",\"deviceId\":\"door-101-a\""));

		// The visitor is a separate user who never got a door grant through user().
		signIn(visitor, "访客");
		OpenDoorActivity door = scan(DOOR_A);
		BluetoothDevice device = playDoor(DOOR_A);
		waitFor(() -> shows(door, R.id.open_success_no_auth_container));
		assertTrue(texts(door).contains("您还没有此门禁的授权"));
		// The visitor's key row carries status 0, not the member's 1.
		openedWithKey(device, "0");
		door.findViewById(R.id.go_auth_now).performClick();
		assertEquals(9001, next(door, ApplyAuthActivity.class).getIntent().getLongExtra("uuid", 0));
	}

	@Test
	public void theFormChecksPhoneAndDoorsAndANonMemberHasNoDoors() {
		user("member");
		VisitorAuthActivity auth = start();
		// The checks run in order: empty phone, then a malformed number (10012345678), then no
		// door picked; the screen stays open throughout.
		submit(auth, "");
		assertTrue(dialogText().contains("手机号不能为空"));
		submit(auth, "10012345678");
		assertTrue(dialogText().contains("请输入正确的手机号码"));
		submit(auth, "13912345678");
		assertTrue(dialogText().contains("请选择需要授权的门"));
		assertFalse(auth.isFinishing());

		// A user without door access finds no doors to share and is told so in a dialog.
		user(null);
		Robolectric.buildActivity(VisitorAuthActivity.class).setup();
		waitFor(() -> dialogText().contains("暂时没有可被授权的门"));
	}
}
