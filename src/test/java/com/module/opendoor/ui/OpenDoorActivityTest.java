/*
 * Plays the whole door-opening path under Robolectric. A scanned text starts the door screen, and
 * playDoor acts as the door by feeding an advertisement to the app's BLE scan callbacks and
 * offering a writable GATT service. The app fetches a key from the test server and writes it, and
 * openedWithKey compares the written bytes with the key row the server issued. The static helpers
 * are shared with the member and visitor tests. phone and putPhoneAway bracket each test here, so
 * the door screen's ripple timers run under real view animations and Robolectric's own are
 * restored afterwards.
 */
package com.module.opendoor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.barcodescaner.core.CaptureActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.module.AppTestSupport;
import com.module.UserCookie;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;
import com.module.login.LoginActivity;
import com.module.opendoor.http.OpenDoorHttpClient;
import com.module.opendoor.http.SuperOpenDoorHttpResponseListener;
import com.pb.opendoor.OpenDoorBody;
import com.pb.opendoor.OpenDoorFrame;
import com.solvinia.chuangkebang.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

/** The home scan opens the door screen, which finds the door over BLE, gets a key from the server and shows its answer. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorActivityTest extends AppTestSupport {

	/**
	 * CLOSED_DOOR is the address whose key request comes back as not allowing access.
	 */
	static final String DOOR_A = "C8:FD:19:A0:B1:01";
	static final String CLOSED_DOOR = "C8:FD:19:A0:B1:03";

	@Before
	public void phoneHasBle() {
		phone();
	}

	@After
	public void phoneAway() throws InterruptedException {
		putPhoneAway();
	}

	/**
	 * A phone with BLE. The door screen's ripple repeats forever, which Robolectric's own view
	 * animation runner would step through without end; real view animations only run when drawn.
	 */
	static void phone() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		ShadowView.setUseRealViewAnimations(true);
	}

	/**
	 * The screen's timers start the ripple up to 2.5 s after it opens: lets them fire on this
	 * test's screen, then gives the next test Robolectric's own view animations again (real ones
	 * would run a loading dialog's spinner without end).
	 */
	static void putPhoneAway() throws InterruptedException {
		// Sleeps just past 2.5 s of real time, then runs the main looper's due tasks so the ripple
		// timers fire while real animations are still on.
		Thread.sleep(2600);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowView.setUseRealViewAnimations(false);
	}

	static String freshPhone() {
		// Eleven digits: 139 plus the low eight decimal digits of nanoTime, zero-padded, so
		// nanoTime 123456789012 gives 13956789012. Callers take substring(7) for the last four
		// digits and substring(3) for the last eight.
		return String.format("139%08d", System.nanoTime() % 100000000);
	}

	/** A fresh user behind the log-in; role null gives no door access. */
	static String user(String role) {
		String phone = freshPhone();
		// The display name is 门 plus the phone's last four digits.
		signIn(phone, "门" + phone.substring(7));
		if (role != null) {
			// Grants access in group corp-xinghe with the given role. With role null this call is
			// skipped and the user has no door grant.
			control("doorAccess?phone=" + phone + "&group=corp-xinghe&role=" + role);
		}
		return phone;
	}

	/** What the scanner does with a scanned text: it opens the door screen. */
	static OpenDoorActivity scan(String qr) {
		CaptureActivity.setScanText(qr);
		// setScanText has to come before the capture screen is built, since building it is what
		// acts on the text.
		return next(Robolectric.buildActivity(CaptureActivity.class).setup().get(), OpenDoorActivity.class);
	}

	/** The door: answers the app's BLE scan with its advertisement ("ZM", then a 5-byte challenge) and takes its connection. */
	static BluetoothDevice playDoor(String address, byte[] record) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Blocks until the door screen has registered its LE scan, since an advertisement sent
		// earlier would reach no callback.
		waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// Iterates a copy, since a callback that stops scanning while it is being called may
		// change the shadow's list; each callback gets the record at RSSI -60.
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -60, record);
		}
		// The service and characteristic UUIDs the key is written to; the characteristic allows
		// writes only.
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000feca-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		// Adds the service to each GATT client the app has opened to this device by now, so
		// service discovery finds it.
		for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
			shadowOf(gatt).addDiscoverableService(service);
		}
		// Reports a successful connection on the device's GATT clients.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		return device;
	}

	static BluetoothDevice playDoor(String address) {
		return playDoor(address, advert(true));
	}

	/** A door's advertisement; marked doors carry "ZM" at bytes 9-10 and a fresh challenge at 11-15. */
	static byte[] advert(boolean marked) {
		// A 31-byte record; bytes after 15 stay zero.
		byte[] record = new byte[31];
		// An unmarked record keeps the same layout but has zeros where the mark would be.
		byte[] head = { 2, 1, 6, 3, 3, (byte) 0xE7, (byte) 0xFE, 8, (byte) 0xFF, marked ? (byte) 0x5A : 0, marked ? (byte) 0x4D : 0 };
		System.arraycopy(head, 0, record, 0, head.length);
		long challenge = System.nanoTime();
		// Writes the low five bytes of nanoTime, least significant first: byte 11 takes bits 0-7
		// and byte 15 bits 32-39, so successive adverts carry different challenges.
		for (int i = 11; i < 16; i++) {
			record[i] = (byte) (challenge >> (8 * (i - 11)));
		}
		return record;
	}

	/** The key the app wrote to the door, as hex. */
	static String written(BluetoothDevice device) {
		// Returns the first client's last write as lowercase hex, or null when the app wrote
		// nothing, as for the expired user.
		for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
			if (shadowOf(gatt).getLatestWrittenBytes() != null) {
				return HexFormat.of().formatHex(shadowOf(gatt).getLatestWrittenBytes());
			}
		}
		return null;
	}

	/** The door got the key the server gave the signed-in user with this status. */
	static void openedWithKey(BluetoothDevice device, String status) {
		assertNotNull(written(device));
		assertEquals(issued(status), written(device));
	}

	/** The key the server last gave the signed-in user with a status, as hex. */
	static String issued(String status) {
		String key = null;
		// Scans every key row and keeps the last match for the current user and status, so a later
		// key replaces an earlier one; null when nothing matches.
		for (JsonElement row : JsonParser.parseString(control("state?table=doorKeys")).getAsJsonArray()) {
			if (row.getAsJsonObject().get("status").getAsString().equals(status)
					&& row.getAsJsonObject().get("uid").getAsLong() == UserCookie.getInstance().getUserId()) {
				key = row.getAsJsonObject().get("key").getAsString();
			}
		}
		return key;
	}

	/** The shown text view under root whose text is text, or null. */
	public static TextView find(View root, String text) {
		// Only shown views match, so hidden panels with the same text are skipped. The search is
		// depth-first in child order and returns the first hit.
		if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static boolean shows(OpenDoorActivity door, int panel) {
		// isShown also needs every ancestor to be visible, so it tells which result panel is
		// really on screen.
		return door.findViewById(panel).isShown();
	}

	@Test
	public void theHomeScanOpensTheDoorForAMember() {
		// Marks the app as past its first launch before the home screen is built.
		UserCookieSharePreference.saveIsFirst(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With nobody signed in, the open-door button leads to the log-in screen.
		main.findViewById(R.id.open_door).performClick();
		next(main, LoginActivity.class);

		user("member");
		// Once signed in, the same button turns Bluetooth on and opens the scanner.
		main.findViewById(R.id.open_door).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		CaptureActivity.setScanText(DOOR_A);
		OpenDoorActivity door = next(next(main, CaptureActivity.class), OpenDoorActivity.class);
		// The mac extra is the scanned address with its colons removed; str keeps the raw text.
		assertEquals("C8FD19A0B101", door.getIntent().getStringExtra("mac"));
		assertEquals(DOOR_A, door.getIntent().getStringExtra("str"));

		BluetoothDevice device = playDoor(DOOR_A);
		waitFor(() -> shows(door, R.id.open_success_container));
		assertTrue(texts(door).contains("开门成功"));
		// A member's key carries status 1, where the visitor's in VisitorAuthActivityTest carries
		// 0.
		openedWithKey(device, "1");
		// the door key and the user id travel over TLS
		assertTrue(OpenDoorHttpClient.PB_BASE_URL.startsWith("https://"));
	}

	@Test
	public void eachKeyAnswerShowsItsPanel() {
		// A signed-in user with no door grant, who stays signed in for the next three scans.
		user(null);
		OpenDoorActivity noPermission = scan(DOOR_A);
		playDoor(DOOR_A);
		waitFor(() -> shows(noPermission, R.id.no_permission_container));
		assertTrue(texts(noPermission).contains("您没有开门权限"));

		OpenDoorActivity closed = scan(CLOSED_DOOR);
		playDoor(CLOSED_DOOR);
		waitFor(() -> shows(closed, R.id.no_access_container));
		assertTrue(texts(closed).contains("此门禁暂不允许访问"));

		// An address the server does not know ends in the network-failure panel.
		OpenDoorActivity unknown = scan("C8:FD:19:A0:B9:99");
		playDoor("C8:FD:19:A0:B9:99");
		waitFor(() -> shows(unknown, R.id.open_failure_container));
		assertTrue(texts(unknown).contains("网络连接失败"));

		// A user with the expired role gets no key written and a way to apply again.
		user("expired");
		OpenDoorActivity expired = scan(DOOR_A);
		BluetoothDevice device = playDoor(DOOR_A);
		waitFor(() -> shows(expired, R.id.out_date_container));
		assertTrue(texts(expired).contains("您的授权已过期"));
		assertNull(written(device));
		expired.findViewById(R.id.go_auth_out_date).performClick();
		// 9001 is the uuid the server's answer carries into the apply screen.
		assertEquals(9001, next(expired, ApplyAuthActivity.class).getIntent().getLongExtra("uuid", 0));
	}

	@Test
	public void aTextThatIsNoDoorAddressIsRefused() {
		user("member");
		// Both an empty text and a web link are refused: the door screen finishes at once with a
		// toast.
		for (String qr : new String[] { "", "http://share.app.example/#/base/detail/101" }) {
			OpenDoorActivity door = scan(qr);
			assertTrue(door.isFinishing());
			assertEquals("二维码不正确", lastToast());
		}
	}

	@Test
	public void aPhoneWithoutBleFailsAndRetryOpens() {
		// BLE is off when the door screen opens, so its first attempt fails without any door.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		user("member");
		OpenDoorActivity door = scan(DOOR_A);
		waitFor(() -> shows(door, R.id.open_failure_container));
		assertEquals("系统版本过低,不支持蓝牙4.0", lastToast());
		assertTrue(texts(door).contains("未检测到蓝牙设备，请靠近您需要开的门禁"));

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// Retry switches to the opening panel at once, before any door answers.
		door.findViewById(R.id.retry).performClick();
		assertTrue(shows(door, R.id.opening_container));
		BluetoothDevice device = playDoor(DOOR_A);
		waitFor(() -> shows(door, R.id.open_success_container));
		openedWithKey(device, "1");
	}

	@Test
	public void aScanThatMeetsNoMarkedDoorTimesOut() {
		user("member");
		OpenDoorActivity door = scan(DOOR_A);
		// A marked door at another address and an unmarked advert from the scanned address:
		// neither matches, so the scan must run into its timeout.
		playDoor("C8:FD:19:A0:B1:02", advert(true));
		playDoor(DOOR_A, advert(false));
		// The timeout can outlast one waitFor period, so a second wait is allowed before the test
		// gives up.
		try {
			waitFor(() -> shows(door, R.id.open_failure_container));
		} catch (AssertionError stillScanning) {
			waitFor(() -> shows(door, R.id.open_failure_container));
		}
		assertEquals("找不到蓝牙设备,扫描超时", lastToast());
		assertTrue(texts(door).contains("未检测到蓝牙设备"));
		assertFalse(texts(door).contains("开门成功"));
	}

	/** A phone's radio: off, and on half a second after enable(). */
	@Implements(BluetoothAdapter.class)
	public static class SlowRadio extends ShadowBluetoothAdapter {
		/**
		 * Long.MAX_VALUE keeps the radio off until enable() is called.
		 */
		private long onAt = Long.MAX_VALUE;

		@Implementation
		protected boolean enable() {
			// Uses wall-clock time, so the radio turns on half a second later with no looper step
			// needed.
			onAt = System.currentTimeMillis() + 500;
			return true;
		}

		@Implementation
		protected boolean isEnabled() {
			return System.currentTimeMillis() >= onAt;
		}
	}

	@Test
	@Config(shadows = SlowRadio.class)
	public void theScanWaitsForBluetoothToTurnOn() {
		user("member");
		OpenDoorActivity door = scan(DOOR_A);
		// The door is played only once the app has a scan callback registered, however long the
		// radio takes.
		BluetoothDevice device = playDoor(DOOR_A);
		waitFor(() -> shows(door, R.id.open_success_container));
		openedWithKey(device, "1");
	}

	@Test
	public void aDoorThatRefusesTheKeyShowsNoSuccess() {
		user("member");
		OpenDoorActivity door = scan(DOOR_A);
		BluetoothDevice device = playDoor(DOOR_A);
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		// Writes now report failure, and the failure is also delivered by hand through the app's
		// GATT callback below.
		shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
		BluetoothGattCharacteristic key = gatt.getServices().get(0).getCharacteristics().get(0);
		// Waits until the app has set the key on the characteristic, so the failure answers a real
		// write.
		waitFor(() -> key.getValue() != null);
		shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, key, BluetoothGatt.GATT_FAILURE);
		// The failure panel is checked straight after the callback returns, with no waiting.
		assertTrue(shows(door, R.id.open_failure_container));
		assertFalse(texts(door).contains("开门成功"));
	}

	@Test
	public void aKeyAnswerThatFailsReachesTheFailure() {
		List<String> failures = new ArrayList<>();
		// Feeds a raw package straight to the listener: status OK, but extension data of a single
		// 0xFF byte. The assertion requires that it ends in onReturnFailure with the generic
		// message and never in onReturnSuccess.
		new SuperOpenDoorHttpResponseListener<OpenDoorBody.IOTApiDeviceOpenResp>(OpenDoorBody.IOTApiDeviceOpenResp.class) {
			protected void onReturnSuccess(OpenDoorBody.IOTApiDeviceOpenResp resp) {
				failures.add("success");
			}

			protected boolean isProcessFailureInfo() {
				return true;
			}

			protected void onReturnFailure(String msg) {
				failures.add(msg);
			}
		}.onSuccess(OpenDoorFrame.Package.newBuilder().setStatus(OpenDoorFrame.PackageStatus.STATUS_OK)
				.setPackageExtData(ByteString.copyFrom(new byte[] { (byte) 0xFF })).build().toByteArray());
		assertEquals(List.of("请求失败"), failures);

		// With no onReturnFailure override, a Volley error reaches the user as a toast with the
		// same message.
		new SuperOpenDoorHttpResponseListener<OpenDoorBody.IOTApiDeviceOpenResp>(OpenDoorBody.IOTApiDeviceOpenResp.class) {
			protected void onReturnSuccess(OpenDoorBody.IOTApiDeviceOpenResp resp) {
			}

			protected boolean isProcessFailureInfo() {
				return true;
			}
		}.onErrorResponse(new VolleyError());
		assertEquals("请求失败", lastToast());
	}
}
