/*
 * Checks the share sheet of the detail screens under Robolectric. share() taps the detail's share
 * button, takes the latest dialog as the sheet, taps one option, and checks that the sheet closed.
 * The first test reaches a base's detail from the main screen's base tab. The second builds the
 * activity detail with activityid 5001 and goes through every option. For each option it checks
 * the toast, the started intent, the target URL on ShareManager's static mController, the QR image
 * decoded back with ZXing, and the clipboard.
 */
package com.module.common.share;

import static com.module.opendoor.ui.OpenDoorActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.module.AppTestSupport;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.BaseActionDetailActivity;
import com.module.base.ui.act.BaseDetailActivity;
import com.module.base.ui.act.MainActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The share sheet of a base's and an activity's detail: WeChat (installed), e-mail, SMS, the link's QR code, copy link. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest extends AppTestSupport {

	/** Opens the detail's share sheet and taps one way; the sheet closes. */
	static void share(Activity detail, int way) {
		detail.findViewById(R.id.share).performClick();
		// The newest dialog is taken to be the sheet, so the share button must show it
		// synchronously.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(way).performClick();
		assertFalse(sheet.isShowing());
	}

	@Test
	public void aBaseIsSharedBySms() {
		UserCookieSharePreference.saveIsFirst(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.base).performClick();
		waitFor(() -> texts(main).contains("姑苏创客邦"));
		View row = find(main.getWindow().getDecorView(), "姑苏创客邦");
		// The matched view is the text itself; the test climbs to the first ancestor that has a
		// click listener, the list row.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		BaseDetailActivity detail = next(main, BaseDetailActivity.class);

		share(detail, R.id.share_dx);
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The body is the base name, a newline, the slogan, and the link, with no separator before
		// the link.
		assertEquals("姑苏创客邦\n创客们的创梦空间http://share.app.example/#/base/detail/101", sms.getStringExtra("sms_body"));
		assertEquals("分享成功", lastToast());
	}

	@Test
	public void eachWayOfAnActivitysSheet() throws Exception {
		BaseActionDetailActivity detail = Robolectric.buildActivity(BaseActionDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BaseActionDetailActivity.class).putExtra("activityid", 5001L)).setup().get();
		waitFor(() -> texts(detail).contains("创业沙龙：产品从0到1"));
		String link = "http://share.example/#/activity/detail/5001";

		share(detail, R.id.share_wxhy);
		assertEquals("分享成功", lastToast());
		// The first two options start no activity, so the link is read from the share controller's
		// media instead.
		assertEquals(link, ShareManager.mController.getShareMedia().getTargetUrl());
		share(detail, R.id.share_pyq);
		assertEquals("分享成功", lastToast());
		// Neither of the first two options started an activity.
		assertNull(shadowOf(detail).getNextStartedActivity());

		share(detail, R.id.share_yx);
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("创业沙龙：产品从0到1\n火爆来袭，赶快报名吧!" + link, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("分享成功", lastToast());

		share(detail, R.id.share_ewm);
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr instanceof CommonBarCodeDialog && qr.isShowing());
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_bar_code)).getDrawable()).getBitmap();
		// One ARGB int per pixel, read row by row with a stride equal to the bitmap width.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// Decoding the pixels back to text proves the code encodes exactly the activity link.
		assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
		qr.findViewById(R.id.cancel).performClick();
		assertFalse(qr.isShowing());

		share(detail, R.id.share_fz);
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The link must be the clipboard's first item.
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制链接成功", lastToast());

		share(detail, R.id.share_cancel);
		// Cancel closes the sheet without starting anything.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
