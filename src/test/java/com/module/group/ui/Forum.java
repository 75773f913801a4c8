package com.module.group.ui;

import static com.module.AppTestSupport.control;
import static com.module.AppTestSupport.signIn;
import static com.module.AppTestSupport.waitFor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.common.http.JsonHttpResponseListener;
import com.module.UserCookie;
import com.module.group.UploadResult;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.login.UserInfo;
import com.pb.bbs.BbsBody;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * What the forum tests share: other users' topics, comments, likes and follows made through the
 * app's own forum client (as those users), the device's media store, and reading lists.
 */
public class Forum {

	/** A new user behind the log-in; the app is now signed in as that user. */
	public static UserInfo user(String name) {
		return signIn(String.format("139%08d", System.nanoTime() % 100000000), name);
	}

	public static void as(UserInfo user) {
		UserCookie.getInstance().setUserInfo(user);
	}

	/** Sends one forum call as the signed-in user and waits for its success. */
	public static <T> void send(Class<T> type, Consumer<SuperGroupHttpResponseListener<T>> call) {
		Object[] got = new Object[1];
		call.accept(new SuperGroupHttpResponseListener<T>(type) {
			@Override
			protected void onReturnSuccess(T resp) {
				got[0] = resp;
			}

			@Override
			protected void onReturnFailure(String error) {
				got[0] = new AssertionError(error);
			}

			@Override
			protected boolean isProcessFailureInfo() {
				return true;
			}
		});
		waitFor(() -> got[0] != null);
		if (got[0] instanceof AssertionError) {
			throw (AssertionError) got[0];
		}
	}

	/** The author posts a topic (with the uploaded file ids); returns its uuid. */
	public static String topic(UserInfo author, String forum, String title, Long... files) {
		as(author);
		List<BbsBody.TopicImg> imgs = new ArrayList<>();
		for (Long file : files) {
			imgs.add(BbsBody.TopicImg.newBuilder().setTopicFileId(file).build());
		}
		send(BbsBody.CMDAddForumTopicResponse.class, l -> GroupHttpClient.postTopic(forum, title, title + "的内容", imgs, l));
		JsonArray topics = state("topics");
		return topics.get(topics.size() - 1).getAsJsonObject().get("topicUuid").getAsString();
	}

	/** Uploads a picture to the file host as the composer does; returns its file id. */
	public static Long upload(File file) {
		UploadResult[] got = new UploadResult[1];
		GroupHttpClient.uploadFile(file.getPath(), new JsonHttpResponseListener<UploadResult>(UploadResult.class) {
			@Override
			protected void onPreProcessSuccess(UploadResult result) {
				got[0] = result;
			}
		});
		waitFor(() -> got[0] != null);
		return Long.valueOf(got[0].getUploadedFiles().get(0).getId());
	}

	public static void comment(UserInfo user, String topic, String text) {
		as(user);
		send(BbsBody.CMDAddTopicPostResponse.class, l -> GroupHttpClient.requestForPostComment(topic, text, l));
	}

	public static void like(UserInfo user, String topic) {
		as(user);
		send(BbsBody.CMDEditTopicFavoriteResponse.class, l -> GroupHttpClient.requestForChangeLike(topic, BbsBody.OPERATION.CONFIRM, l));
	}

	public static void follow(UserInfo user, UserInfo target) {
		as(user);
		send(BbsBody.CMDEditUserFocusResponse.class, l -> GroupHttpClient.requestForEditMyFocus(target.getUid(), BbsBody.OPERATION.CONFIRM, l));
	}

	public static JsonArray state(String table) {
		return JsonParser.parseString(control("state?table=" + table)).getAsJsonArray();
	}

	/** The rows of a table whose field has the value. */
	public static List<JsonElement> rows(String table, String field, Object value) {
		List<JsonElement> out = new ArrayList<>();
		for (JsonElement row : state(table)) {
			if (row.getAsJsonObject().get(field).getAsString().equals(String.valueOf(value))) {
				out.add(row);
			}
		}
		return out;
	}

	/** Writes a real PNG of one colour. */
	public static File png(File file, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 80; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		file.getParentFile().mkdirs();
		ImageIO.write(img, "png", file);
		return file;
	}

	/** The device's media store with the pictures a test puts in it. */
	public static class Media extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<>();

		public static Media install() {
			return Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		}

		/** A picture on the device; its album is its folder. */
		public Uri put(File file) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			v.put(MediaStore.Images.Media.BUCKET_ID, file.getParent());
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
			return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}

		/** The file behind a media uri (a file uri is its own file). */
		public File file(Uri uri) {
			return "file".equals(uri.getScheme()) ? new File(uri.getPath())
					: new File(rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.Images.Media.DATA));
		}

		/** MediaStore.scanFile: the file joins the store. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, put(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = v.get(projection[i]);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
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

	/** The rows a pull list holds (its own header and footer left out). */
	public static int rowCount(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps the pull list's "加载更多" footer; false when it is hidden (no more pages). */
	public static boolean loadMore(ListView list) {
		TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		if (more.getVisibility() != View.VISIBLE || !"加载更多".contentEquals(more.getText())) {
			return false;
		}
		more.performClick();
		return true;
	}

	/** Clicks the first shown view with that text, or the nearest parent that listens for clicks. */
	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no " + text);
		}
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The list's row that shows the text. */
	public static View row(ListView list, String text) {
		View view = find(list, text);
		while (view.getParent() != list) {
			view = (View) view.getParent();
		}
		return view;
	}

	public static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
