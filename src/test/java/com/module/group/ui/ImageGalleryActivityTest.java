/*
 * Uploads two solid-colour PNGs as the author, posts them in one topic, and has a reader open the
 * second photo full screen from the topic detail. The photo is then saved through the confirm
 * dialog. The test checks the saved file under external storage and the media-scan broadcast for
 * it. Finally it builds the gallery again from the same intent, recreates it, and checks that the
 * pager still holds both photos and still shows the second one.
 */
package com.module.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.module.AppTestSupport;
import com.module.login.UserInfo;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** A topic's photo full screen from its detail, and saving it. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest extends AppTestSupport {

	@Test
	public void opensATopicPhotoFullScreenAndSavesIt() throws Exception {
		UserInfo author = Forum.user("林晓");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Two different colours give two distinct image files, one per uploaded file id.
		Long first = Forum.upload(Forum.png(new File(dir, "one.png"), 0xcc3333));
		Long second = Forum.upload(Forum.png(new File(dir, "two.png"), 0x3333cc));
		String topic = Forum.topic(author, "forum-design", "两张图", first, second);
		Forum.user("读者");
		GroupTopicDetailActivity detail = Robolectric.buildActivity(GroupTopicDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GroupTopicDetailActivity.class).putExtra("TOPIC_UUID", topic)).setup().get();
		ViewGroup images = (ViewGroup) detail.findViewById(R.id.image_displayer);
		// The image area gets one child per topic image, so index 1 is the second photo.
		waitFor(() -> images.getChildCount() == 2);
		images.getChildAt(1).performClick();
		ImageGalleryActivity gallery = next(detail, ImageGalleryActivity.class);

		// The "2/2" indicator sits inside the page it labels, so its parent is that page's view,
		// which holds its ImageView and more button.
		View page = (View) Forum.find(gallery.getWindow().getDecorView(), "2/2").getParent();
		ImageView image = (ImageView) page.findViewById(R.id.imageView);
		// The save step needs the bitmap, so the test waits until the drawable has been loaded.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		page.findViewById(R.id.more).performClick();
		assertTrue(dialogText().contains("是否保存到本地?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals("保存成功", lastToast());
		// Exactly one non-empty file must land in the chuangkebang folder on external storage.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "chuangkebang").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast must ask the media scanner to scan the saved file's path.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
		assertEquals(saved[0].getPath(), broadcasts.get(broadcasts.size() - 1).getData().getPath());

		// turned (the activity recreated), the gallery keeps its photos and its page
		ViewPager pager = (ViewPager) Robolectric.buildActivity(ImageGalleryActivity.class, gallery.getIntent()).setup().recreate().get()
				.findViewById(R.id.view_pager);
		// Index 1 is the second photo, the one that was opened.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}
}
