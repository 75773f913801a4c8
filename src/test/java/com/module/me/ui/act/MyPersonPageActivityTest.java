/*
 * Tests the avatar flow of MyPersonPageActivity under Robolectric. open() registers MediaProvider
 * under the MediaStore authority, signs in and builds the page into the shared page field, so it
 * must run before avatar(). avatar() clicks through the chooser dialog and returns the intent the
 * page started for a result. For the camera path, takePhoto writes a JPEG to the file that intent
 * names, and the test hands the result back to the page, which uploads it. control() checks the
 * stored avatar or makes the upload fail.
 */
package com.module.me.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.module.AppTestSupport;
import com.module.UserCookie;
import com.module.login.UserInfo;
import com.module.pickphoto.ActSolviniaPhotoSelect;
import com.module.pickphoto.PhotoSelectList;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/** My page shows the user info from the server; a new avatar from the camera is uploaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class MyPersonPageActivityTest extends AppTestSupport {

	/**
	 * Set by open() and read by avatar(), so each test calls open() first.
	 */
	private MyPersonPageActivity page;

	/** The device's media provider, which Android asks to turn the camera's file address into a content one. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private UserInfo open() {
		// The provider is registered before the page exists, so the camera's file address can be
		// resolved when the result comes back.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		UserInfo user = signIn(MeActivityTest.phone(), "赵六");
		page = Robolectric.buildActivity(MyPersonPageActivity.class).setup().get();
		return user;
	}

	/** Clicks the avatar and picks the dialog's button; returns the request the app started. */
	private Intent avatar(int button) {
		page.findViewById(R.id.avatar).performClick();
		// The latest dialog is the chooser this click opened; the button id selects camera or
		// gallery.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Taken as a for-result start because the page expects an answer; the same intent is later
		// passed to receiveResult.
		return shadowOf(page).getNextStartedActivityForResult().intent;
	}

	/** What the camera does: writes a photo to the file the app named. */
	private static void takePhoto(Intent capture) throws Exception {
		// A 64×48 RGB image with one non-black pixel.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 4, 0xff8800);
		File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// ImageIO.write returns false when no writer for the format exists, so the assertion
		// catches a photo that was never written.
		assertTrue(ImageIO.write(img, "jpg", file));
	}

	@Test
	public void aPhotoFromTheCameraBecomesTheAvatar() throws Exception {
		UserInfo user = open();
		waitFor(() -> texts(page).contains("赵六"));
		// The avatar address starts empty, so a non-empty one below signals that the upload
		// finished.
		assertEquals("", UserCookie.getInstance().getUserInfo().getAf());

		Intent capture = avatar(R.id.btn_camera_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		takePhoto(capture);
		// Null result data: the photo is in the EXTRA_OUTPUT file, not in the result intent.
		shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor(() -> !UserCookie.getInstance().getUserInfo().getAf().isEmpty());
		assertEquals("更改头像成功!", lastToast());
		// The server's avatars table must hold a row for this uid.
		assertTrue(control("state?table=avatars").contains("\"uid\":" + user.getUid()));
		// the server keeps the picture the app sent and serves it at the new address
		assertNotNull(ImageIO.read(new URL(UserCookie.getInstance().getUserInfo().getAf())));
	}

	@Test
	public void anEmptyPickOrAFailedUploadIsShown() throws Exception {
		open();
		Intent pick = avatar(R.id.btn_pick_photo);
		assertEquals(ActSolviniaPhotoSelect.class.getName(), pick.getComponent().getClassName());
		// The gallery picker is asked for at most one picture.
		assertEquals(1, pick.getIntExtra("max_pic", 0));
		// An empty PhotoSelectList is a successful pick with nothing in it, which the page reports
		// as a failure.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("list", new PhotoSelectList()));
		assertTrue(dialogText().contains("选择照片失败"));

		// Makes the upload operation answer with a failure carrying the message "down".
		control("fail?op=open.service.example/passport/json/avator/upload&message=down");
		Intent capture = avatar(R.id.btn_camera_photo);
		takePhoto(capture);
		shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor(() -> dialogText().contains("更改头像失败!"));
		// After the failed upload, the cached avatar address stays empty.
		assertEquals("", UserCookie.getInstance().getUserInfo().getAf());
	}
}
