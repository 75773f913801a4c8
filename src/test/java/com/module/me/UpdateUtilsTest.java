/*
 * Checks the app-update prompt against a version document the test server holds for the android
 * system and the ckb app. Each test seeds that document through control, starts a check from
 * SettingActivity's button or by opening MainActivity, and waits for the dialog. updateNow then
 * presses the positive button and expects a VIEW intent for the download address. After every
 * test, seedVersion seeds the document again with only the system and app parameters, so a newer
 * version seeded by one test does not reach the next.
 */
package com.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.module.AppTestSupport;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;
import com.module.me.http.MeHttpClient;
import com.module.me.ui.act.SettingActivity;
import com.solvinia.chuangkebang.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check, from Setting and at start (UpdateUtils), against the version document the server holds (installed: 1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest extends AppTestSupport {

	/**
	 * The download address the seeded document carries, which the VIEW intent must point to.
	 */
	private static final String APK = "http://api.app.example/download/ckb-1.2.apk";

	/**
	 * Runs after each test, so every test starts from the document without version fields.
	 */
	@After
	public void seedVersion() {
		control("version?system=android&app=ckb");
	}

	private static SettingActivity checkFromSetting() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.check_update).performClick();
		return setting;
	}

	/** Taps "update now": the download opens in a browser. Returns the dialog. */
	private static AlertDialog updateNow(Activity over) {
		// The latest dialog is taken to be the update AlertDialog; settle() is called before the
		// started activity is read.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent view = shadowOf(over).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK, view.getDataString());
		// Returned so callers can check whether the prompt stayed open: an optional update closes
		// and a forced one stays.
		return dialog;
	}

	@Test
	public void theSameVersionIsUpToDate() {
		checkFromSetting();
		// With the plain seeded document the versions match, so only the up-to-date message
		// appears.
		waitFor(() -> dialogText().contains("已经是最新版本"));
	}

	@Test
	public void aNewerVersionIsOfferedWithItsNotesAndCanBePutOff() {
		// VersionCode 2 with no base version is an optional update: the prompt lists the release
		// notes and offers to put it off.
		control("version?system=android&app=ckb&VersionCode=2&ReleaseVersion=1.2&PackageDownloadUrl=" + APK);
		SettingActivity setting = checkFromSetting();
		waitFor(() -> dialogText().contains("发现新版本 1.2\n基地、活动与会议室预订\n论坛与服务商城"));
		assertTrue(dialogText().contains("以后再说"));
		assertFalse(updateNow(setting).isShowing());
		// the version document, and so the download address, comes over TLS
		assertTrue(MeHttpClient.APP_UPDATE_URL.startsWith("https://"));
	}

	@Test
	public void aVersionBelowTheBaseMustBeUpdatedFromSetting() {
		// A base version of 2 is above the installed one, so the update is forced: there is no
		// put-off button, back does not dismiss it, and it stays after update now.
		control("version?system=android&app=ckb&VersionCode=3&BaseVersionCode=2&ReleaseVersion=1.2&PackageDownloadUrl=" + APK);
		SettingActivity setting = checkFromSetting();
		waitFor(() -> dialogText().contains("发现新版本 1.2"));
		assertFalse(dialogText().contains("以后再说"));
		// Back must not dismiss the forced prompt; the assertion after updateNow shows it is still
		// open.
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(updateNow(setting).isShowing());
	}

	@Test
	public void aVersionBelowTheBaseMustBeUpdatedAtStart() {
		control("version?system=android&app=ckb&VersionCode=3&BaseVersionCode=2&ReleaseVersion=1.2&PackageDownloadUrl=" + APK);
		// With the first-run flag false, MainActivity opens directly, and its start runs the same
		// check without any tap.
		UserCookieSharePreference.saveIsFirst(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> dialogText().contains("发现新版本 1.2"));
		assertFalse(dialogText().contains("以后再说"));
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(updateNow(main).isShowing());
	}
}
