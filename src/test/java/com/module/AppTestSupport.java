package com.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.module.login.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: idling the main looper until the stand-in server has answered, reading the
 * screen, the server's test-control calls, and a fresh app for each test (Robolectric gives each
 * test a new Application, but the app's own singletons would keep the last test's user and city).
 */
public class AppTestSupport {

	private static final String[][] SINGLETONS = {
			{ "com.module.UserCookie", "instance" },
			{ "com.module.UserCookieSharePreference", "util" },
			{ "com.module.BasicInfoCookie", "instance" },
			{ "com.module.BasicInfoCookieSP", "util" },
			{ "com.module.common.share.ShareManager", "instance" },
			{ "com.module.payment.WeixinPayManager", "api" },
			{ "com.module.pickphoto.AlbumHelper", "instance" },
			{ "com.common.LocationManager", "client" },
			{ "com.common.LocationManager", "listener" } };

	@Before
	public void freshApp() throws Exception {
		for (String[] singleton : SINGLETONS) {
			Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** A request still in flight would answer into the next test's screens: it is cancelled. */
	@After
	public void cancelRequests() throws Exception {
		Field field = Class.forName("com.alanyan.http.BaseHttpClient").getDeclaredField("sQueue");
		field.setAccessible(true);
		RequestQueue queue = (RequestQueue) field.get(null);
		if (queue != null) {
			queue.cancelAll(request -> true);
		}
	}

	/**
	 * Begins a test behind the log-in: a user the server knows (as if registered), stored in the
	 * app as LoginActivity stores it after logging in. Returns the user.
	 */
	public static UserInfo signIn(String phone, String name) {
		JsonObject row = JsonParser.parseString(control("user?phone=" + phone + "&password=123456&name=" + name)).getAsJsonObject();
		UserInfo user = new Gson().fromJson(row, UserInfo.class);
		UserCookie.getInstance().saveLastAccount(user.getAc());
		UserCookie.getInstance().setUserInfo(user);
		UserCookie.getInstance().setIsAuthPassed(true);
		return user;
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		waitServer();
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets requests in flight end: idles until nothing new arrives for half a second. */
	public static void settle() {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 500) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quietSince = System.currentTimeMillis();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of every shown TextView under the view, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the dialog last shown, or "" when none is showing. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
	}

	/** Starts the activity the app started last from the given one and brings it up. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A test-control call to the stand-in server; returns the body. */
	public static String control(String path) {
		waitServer();
		try {
			int query = path.indexOf('?');
			URI uri = new URI("http", "api.app.example", "/__standin/" + (query < 0 ? path : path.substring(0, query)),
					query < 0 ? null : path.substring(query + 1), null);
			HttpURLConnection connection = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static boolean serverUp;

	/** The server starts beside the tests; waits until it listens. */
	private static void waitServer() {
		long end = System.currentTimeMillis() + 30000;
		while (!serverUp) {
			try (Socket socket = new Socket("api.app.example", 80)) {
				serverUp = true;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("stand-in server not up", e);
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw new AssertionError(ie);
				}
			}
		}
	}
}
