package com.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: idling the main looper until the stand-in server has answered, reading the
 * screen, and the server's test-control calls.
 */
public class AppTestSupport {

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
