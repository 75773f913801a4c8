/*
 * Tests the topic composer opened from a group timeline, using Robolectric. Before each test,
 * Forum.Media is installed, a user is made, the timeline is built with forum-design extras, and
 * its post button opens the composer. Tests put PNG files into album folders under DCIM, or shoot
 * through the camera. They drive the picker and the full-size viewer, and pass each result back
 * with receiveResult, the child's result first and then the parent's. They then publish and check
 * the rows the server stored. The helpers act on the post and media fields; post is reassigned
 * whenever a test reopens or recreates the composer.
 */
package com.module.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.module.AppTestSupport;
import com.module.group.adapter.PostWavePhotoBean;
import com.module.group.adapter.PostWavePickPhotoAdapter;
import com.module.login.UserInfo;
import com.module.pickphoto.ActSolviniaPhotoSelect;
import com.module.pickphoto.ActSolviniaPhotoShow;
import com.solvinia.chuangkebang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Posting a topic from a group's timeline, with photos from the media store's albums or the camera. */
@RunWith(RobolectricTestRunner.class)
public class ActSolviniaPostWaveTest extends AppTestSupport {

	/**
	 * Photos are written under its Camera and Screenshots subfolders, which the picker lists as
	 * albums.
	 */
	private final File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
	private Forum.Media media;
	private UserInfo me;
	private ActivityController<GroupTimelineActivity> timeline;
	private ActSolviniaPostWave post;

	@Before
	public void openTheComposer() {
		media = Forum.Media.install();
		me = Forum.user("写手");
		timeline = Robolectric.buildActivity(GroupTimelineActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GroupTimelineActivity.class).putExtra("forumUuid", "forum-design").putExtra("forumName", "设计分享")).setup();
		timeline.get().findViewById(R.id.post).performClick();
		post = next(timeline.get(), ActSolviniaPostWave.class);
	}

	@Test
	public void postsATopicWithPhotosPickedInTheAlbums() throws Exception {
		media.put(Forum.png(new File(dcim, "Camera/a.png"), 0xff3366));
		media.put(Forum.png(new File(dcim, "Camera/b.png"), 0x33ff66));
		media.put(Forum.png(new File(dcim, "Screenshots/c.png"), 0x3366ff));
		type(R.id.title, "周末出游");
		type(R.id.et_release_text, "拍了几张照片");
		// The counter is 500 minus the content length: "拍了几张照片" has 6 characters, so it shows 494;
		// the title does not count.
		assertEquals("494", text(post, R.id.tv_left_num_conut));

		ShadowActivity.IntentForResult picking = add(R.id.btn_pick_photo);
		// The picker's limit is nine minus the photos already held: 9 here, and 8 after one camera
		// photo.
		assertEquals(9, picking.intent.getIntExtra("max_pic", 0));
		ActSolviniaPhotoSelect picker = Robolectric.buildActivity(ActSolviniaPhotoSelect.class, picking.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gv_photo_select);
		// Before any album is chosen, the grid holds all three stored photos.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		picker.findViewById(R.id.btn_pop_album).performClick();
		ListView albums = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(3, albums.getAdapter().getCount());
		albums.performItemClick(null, 2, 0);
		// Both the adapter count and the laid-out children are awaited, because the next step taps
		// a child view.
		waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
		((CheckBox) grid.getChildAt(0).findViewById(R.id.cb_photo_select)).performClick();
		// tv_count counts the picks made across albums.
		assertEquals("1", text(picker, R.id.tv_count));

		// the first album again, and a photo opened full size is picked there and sent
		picker.findViewById(R.id.btn_pop_album).performClick();
		albums.performItemClick(null, 0, 0);
		waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult showing = shadowOf(picker).getNextStartedActivityForResult();
		ActSolviniaPhotoShow show = Robolectric.buildActivity(ActSolviniaPhotoShow.class, showing.intent).setup().get();
		((CheckBox) show.findViewById(R.id.cb_photo_select)).performClick();
		assertEquals("2", text(show, R.id.tv_count));
		show.findViewById(R.id.btn_send).performClick();
		// The viewer's result must reach the picker before the picker's result is read, since
		// sending from the viewer is what finishes the picker.
		shadowOf(picker).receiveResult(showing.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
		assertTrue(picker.isFinishing());
		shadowOf(post).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(2, photos().getPhotoCount());
		// 9 minus the 2 photos held leaves 7.
		assertEquals("7", text(post, R.id.tv_left_pic_conut));

		// a photo in the grid opens the gallery on the local files
		GridView photos = (GridView) post.findViewById(R.id.gv_photo_selected);
		// The grid holds the two photos, then the add cell at position photoCount, then a last
		// cell that turns on delete mode.
		waitFor(() -> photos.getChildCount() == 4);
		photos.performItemClick(photos.getChildAt(1), 1, 0);
		Intent gallery = shadowOf(post).getNextStartedActivity();
		assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The second URI points at a local file, not a content URI.
		assertTrue(gallery.getStringArrayListExtra("image_uris").get(1).startsWith("file://"));

		post.findViewById(R.id.tv_right_title).performClick();
		waitFor(() -> "发布成功".equals(lastToast()));
		assertTrue(post.isFinishing());
		// After publishing, the app's chuangkebang folder holds no files, while the original album
		// file is left in place.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "chuangkebang").listFiles().length);
		assertTrue(new File(dcim, "Camera/a.png").exists());
		JsonObject topic = Forum.rows("topics", "topicUId", me.getUid()).get(0).getAsJsonObject();
		assertEquals("周末出游", topic.get("title").getAsString());
		assertEquals("forum-design", topic.get("forumUuid").getAsString());
		assertEquals(2, topic.getAsJsonArray("files").size());
		for (int i = 0; i < 2; i++) {
			// Each file id in the topic must match exactly one stored files row.
			assertEquals(1, Forum.rows("files", "id", topic.getAsJsonArray("files").get(i).getAsString()).size());
		}

		// back on the timeline, the new topic shows
		timeline.pause().resume();
		waitFor(() -> texts(timeline.get()).contains("周末出游"));
	}

	@Test
	public void keepsWhatTheViewerChangedThroughARotationAndBack() throws Exception {
		for (int i = 0; i < 3; i++) {
			// The colours are 0, 0x202020 and 0x404040, so the three files differ.
			media.put(Forum.png(new File(dcim, "Camera/v" + i + ".png"), 0x202020 * i));
		}
		ShadowActivity.IntentForResult picking = add(R.id.btn_pick_photo);
		ActSolviniaPhotoSelect picker = Robolectric.buildActivity(ActSolviniaPhotoSelect.class, picking.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gv_photo_select);
		waitFor(() -> grid.getChildCount() == 3);

		// the first photo full size, it and the next page picked there, then the screen turned
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult showing = shadowOf(picker).getNextStartedActivityForResult();
		ActivityController<ActSolviniaPhotoShow> show = Robolectric.buildActivity(ActSolviniaPhotoShow.class, showing.intent).setup();
		((CheckBox) show.get().findViewById(R.id.cb_photo_select)).performClick();
		((ViewPager) show.get().findViewById(R.id.id_viewpager)).setCurrentItem(1);
		((CheckBox) show.get().findViewById(R.id.cb_photo_select)).performClick();
		// After the turn, the page and its check mark must be restored.
		show.recreate();
		assertEquals(1, ((ViewPager) show.get().findViewById(R.id.id_viewpager)).getCurrentItem());
		assertTrue(((CheckBox) show.get().findViewById(R.id.cb_photo_select)).isChecked());
		assertEquals("2", text(show.get(), R.id.tv_count));
		assertEquals("确定", text(show.get(), R.id.btn_send));
		show.get().findViewById(R.id.id_back).performClick();
		// Leaving with back still returns a result, and the picker must take the two picks from
		// it.
		shadowOf(picker).receiveResult(showing.intent, shadowOf(show.get()).getResultCode(), shadowOf(show.get()).getResultIntent());
		assertEquals("2", text(picker, R.id.tv_count));

		// the preview's second photo unchecked, then the screen turned: the same two pages, on the
		// second; it is picked again
		picker.findViewById(R.id.btn_preview).performClick();
		showing = shadowOf(picker).getNextStartedActivityForResult();
		show = Robolectric.buildActivity(ActSolviniaPhotoShow.class, showing.intent).setup();
		((ViewPager) show.get().findViewById(R.id.id_viewpager)).setCurrentItem(1);
		((CheckBox) show.get().findViewById(R.id.cb_photo_select)).performClick();
		// The unchecked photo keeps its page across the turn: there are still two pages, and the
		// second is shown.
		ViewPager pages = (ViewPager) show.recreate().get().findViewById(R.id.id_viewpager);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		((CheckBox) show.get().findViewById(R.id.cb_photo_select)).performClick();

		picker.findViewById(R.id.btn_send).performClick();
		shadowOf(post).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(2, photos().getPhotoCount());
	}

	@Test
	public void checksTheTitleAndTheContent() {
		publish("标题不能为空");
		type(R.id.title, "只有标题");
		publish("内容不能为空");
		// The title has 21 characters, one over the limit of 20.
		type(R.id.title, "这个标题一共有二十一个字这个标题一共有二十一");
		type(R.id.et_release_text, "内容");
		publish("标题不能超过20个字");

		EditText content = (EditText) post.findViewById(R.id.et_release_text);
		// 499 characters leave 1; appending two more would make 501, so the text stops at 500 and
		// a toast is shown.
		content.setText("字".repeat(499));
		assertEquals("1", text(post, R.id.tv_left_num_conut));
		content.append("多了");
		assertEquals("输入字数不得超过500", lastToast());
		assertEquals(500, content.length());
		assertEquals("0", text(post, R.id.tv_left_num_conut));
		// a paste in the middle that goes past the end: the tail is cut and the cursor is at the new end
		content.setText("字".repeat(499));
		content.setSelection(498);
		// Inserting 3 characters at 498 into 499 would make 502. The text is cut back to 500,
		// dropping "的" and the last original "字", and the cursor is set to the end.
		content.getText().insert(498, "粘贴的");
		assertEquals("字".repeat(498) + "粘贴", content.getText().toString());
		assertEquals(500, content.getSelectionEnd());
		// None of the rejected attempts stored a topic.
		assertTrue(Forum.rows("topics", "topicUId", me.getUid()).isEmpty());
	}

	@Test
	public void takesAtMostNinePhotosFromTheCameraAndThePicker() throws Exception {
		shoot(0x999999);
		assertEquals(1, photos().getPhotoCount());
		assertEquals("8", text(post, R.id.tv_left_pic_conut));

		for (int i = 0; i < 10; i++) {
			media.put(Forum.png(new File(dcim, "Camera/p" + i + ".png"), 0x101010 * i));
		}
		ShadowActivity.IntentForResult picking = add(R.id.btn_pick_photo);
		assertEquals(8, picking.intent.getIntExtra("max_pic", 0));
		ActSolviniaPhotoSelect picker = Robolectric.buildActivity(ActSolviniaPhotoSelect.class, picking.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gv_photo_select);
		// Nine ticks against a limit of 8: the ninth tick is refused with a toast.
		for (int i = 0; i < 9; i++) {
			// A final copy of the loop index for the lambda.
			int cell = i;
			waitFor(() -> grid.getChildCount() > cell);
			((CheckBox) grid.getChildAt(cell).findViewById(R.id.cb_photo_select)).performClick();
		}
		assertEquals("你最多只能选择8张图片~", lastToast());
		assertEquals("8", text(picker, R.id.tv_count));
		picker.findViewById(R.id.btn_send).performClick();
		shadowOf(post).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		assertEquals(9, photos().getPhotoCount());
		assertEquals("0", text(post, R.id.tv_left_pic_conut));
		// Index 9 is the cell right after the nine photos.
		assertEquals(2, ((PostWavePhotoBean) photos().getItem(9)).getType()); // no add cell after the ninth, only delete
	}

	@Test
	public void aFailedUploadPostsNothing() throws Exception {
		// the host is down: the waiting ends and the composer stays
		shoot(0x336699);
		// The upload host fails, so the waiting dialog must close and the composer stays open.
		control("fail?op=api.files-service.example/upload/file&message=down");
		post.findViewById(R.id.tv_right_title).performClick();
		settle();
		assertFalse(post.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// a broken picture: the host stores nothing of it
		timeline.get().findViewById(R.id.post).performClick();
		post = next(timeline.get(), ActSolviniaPostWave.class);
		// rgb -1 writes an empty file. setAllowInvalidImageData(false) makes Robolectric's
		// BitmapFactory fail on it instead of returning a dummy bitmap.
		shoot(-1);
		post.findViewById(R.id.tv_right_title).performClick();
		waitFor(() -> dialogText().contains("图片上传失败"));
		assertFalse(post.isFinishing());
		assertTrue(Forum.rows("topics", "topicUId", me.getUid()).isEmpty());
	}

	@Test
	public void postsAgainAfterAFailedUploadWithThePhotosLeftInTheGrid() throws Exception {
		// the first photo fails and is taken out; the second fails, then goes on the next tap
		shoot(0x663399);
		// Each failure registered with control is set again before each attempt that should fail.
		control("fail?op=api.files-service.example/upload/file&message=down");
		post.findViewById(R.id.tv_right_title).performClick();
		settle();
		deleteFirstPhoto();
		shoot(0x996633);
		control("fail?op=api.files-service.example/upload/file&message=down");
		post.findViewById(R.id.tv_right_title).performClick();
		settle();
		// The third tap has no failure set, so the upload succeeds with only the photo left in the
		// grid.
		post.findViewById(R.id.tv_right_title).performClick();
		waitFor(() -> "发布成功".equals(lastToast()));
		assertEquals(1, Forum.rows("topics", "topicUId", me.getUid()).get(0).getAsJsonObject().getAsJsonArray("files").size());
	}

	@Test
	public void aDeletedPhotoStaysDeletedWhenTheScreenTurns() throws Exception {
		// A fresh composer built from the same intent under its own controller, so it can be
		// recreated.
		ActivityController<ActSolviniaPostWave> composer = Robolectric.buildActivity(ActSolviniaPostWave.class, post.getIntent()).setup();
		post = composer.get();
		shoot(0x993333);
		shoot(0x339933);
		deleteFirstPhoto();
		// Two turns check that state restored from a recreated instance survives being saved
		// again.
		for (int turn = 0; turn < 2; turn++) {
			post = composer.recreate().get();
			assertEquals(1, photos().getPhotoCount());
			assertEquals("8", text(post, R.id.tv_left_pic_conut));
		}
		post.findViewById(R.id.tv_right_title).performClick();
		waitFor(() -> "发布成功".equals(lastToast()));
		JsonObject topic = Forum.rows("topics", "topicUId", me.getUid()).get(0).getAsJsonObject();
		assertEquals("forum-design", topic.get("forumUuid").getAsString());
		assertEquals(1, topic.getAsJsonArray("files").size());
	}

	/** Turns the grid to delete mode and deletes its first photo. */
	private void deleteFirstPhoto() {
		GridView grid = (GridView) post.findViewById(R.id.gv_photo_selected);
		// The last cell turns on delete mode.
		grid.performItemClick(null, photos().getCount() - 1, 0);
		// Waits until every cell, including the delete buttons, is laid out.
		waitFor(() -> grid.getChildCount() == photos().getCount());
		grid.getChildAt(0).findViewById(R.id.delete_red).performClick();
	}

	/** A photo from the camera (an empty file for rgb -1), with a title and content. */
	private void shoot(int rgb) throws Exception {
		type(R.id.title, "上传失败");
		type(R.id.et_release_text, "图片传不上去");
		ShadowActivity.IntentForResult camera = add(R.id.btn_camera_photo);
		// The file the camera was told to write, found from its EXTRA_OUTPUT URI.
		File photo = media.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		if (rgb < 0) {
			ShadowBitmapFactory.setAllowInvalidImageData(false);
			new FileOutputStream(photo).close();
		} else {
			Forum.png(photo, rgb);
		}
		// RESULT_OK with no data; the composer must use the file it asked the camera to write.
		shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	private void type(int id, String text) {
		((EditText) post.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void publish(String message) {
		post.findViewById(R.id.tv_right_title).performClick();
		assertTrue(dialogText().contains(message));
	}

	private PostWavePickPhotoAdapter photos() {
		return (PostWavePickPhotoAdapter) ((GridView) post.findViewById(R.id.gv_photo_selected)).getAdapter();
	}

	/** Taps the grid's add cell and the sheet's button; returns the screen it starts. */
	private ShadowActivity.IntentForResult add(int button) {
		((GridView) post.findViewById(R.id.gv_photo_selected)).performItemClick(null, photos().getPhotoCount(), 0);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// The activity the button started for a result; tests build it and pass its result back to
		// the composer.
		return shadowOf(post).getNextStartedActivityForResult();
	}
}
