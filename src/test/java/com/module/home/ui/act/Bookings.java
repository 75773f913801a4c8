package com.module.home.ui.act;

import static com.module.AppTestSupport.control;
import static com.module.AppTestSupport.next;
import static com.module.AppTestSupport.signIn;
import static com.module.AppTestSupport.texts;
import static com.module.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.module.UserCookie;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;
import com.module.login.UserInfo;
import com.solvinia.chuangkebang.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** What the booking and membership tests share: users, rows, pickers and the booking forms. */
public final class Bookings {

	/** A new signed-in user, as on a fresh start (no meeting-room base remembered). */
	public static UserInfo user(String name) {
		UserCookie.getInstance().setMeetingRoomBasId(null);
		return signIn(String.format("137%08d", System.nanoTime() % 100000000L), name);
	}

	public static UserInfo reserver(String name, int base) {
		UserInfo user = user(name);
		control("reserve?uid=" + user.getUid() + "&base=" + base);
		return user;
	}

	/** A member until the given number of days from now (negative: expired). */
	public static UserInfo member(String name, int days) {
		UserInfo user = user(name);
		control("member?uid=" + user.getUid() + "&days=" + days);
		return user;
	}

	/** Taps the text's clickable ancestor, or its list item. */
	public static void tap(View root, String text) {
		View view = find(root, text);
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		idle();
	}

	/** The list item that shows the text. */
	public static View row(View root, String text) {
		View view = find(root, text);
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static View find(View root, String text) {
		List<View> views = new ArrayList<>(List.of(root));
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			if (view.isShown() && view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().contains(text)) {
				return view;
			}
			for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
				views.add(((ViewGroup) view).getChildAt(c));
			}
		}
		throw new AssertionError("no \"" + text + "\" shown");
	}

	/** Confirms the day in the date picker shown last. */
	public static void pickDate(LocalDate day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Hands the result the finished child set back to the screen that started it. */
	public static void back(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** The server's rows of the table whose key has the value. */
	public static List<JsonObject> rows(String table, String key, Object value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement row : JsonParser.parseString(control("state?table=" + table)).getAsJsonArray()) {
			if (String.valueOf(value).equals(row.getAsJsonObject().get(key).getAsString())) {
				out.add(row.getAsJsonObject());
			}
		}
		return out;
	}

	/** Asserts that a dialog showing says the text, then closes them. */
	public static void says(String text) {
		idle();
		StringBuilder shown = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				shown.append(texts(dialog.getWindow().getDecorView()));
				dialog.dismiss();
			}
		}
		assertTrue(shown.toString(), shown.toString().contains(text));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen, not on a first run. */
	public static MainActivity home() {
		UserCookieSharePreference.saveIsFirst(false);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static WorkPlaceReserveActivity stationForm(String base) {
		return pickBase(Robolectric.buildActivity(WorkPlaceReserveActivity.class).setup().get(), base);
	}

	/** Picks the base in the base picker, searched by name. */
	public static WorkPlaceReserveActivity pickBase(WorkPlaceReserveActivity form, String base) {
		form.findViewById(R.id.chance_ckb_container).performClick();
		WorkReserveChangeBaseActivity picker = next(form, WorkReserveChangeBaseActivity.class);
		waitFor(() -> texts(picker.findViewById(R.id.listview)).contains("创客邦"));
		((TextView) picker.findViewById(R.id.search_input)).setText(base);
		picker.findViewById(R.id.search).performClick();
		waitFor(() -> texts(picker.findViewById(R.id.listview)).contains(base));
		tap(picker.getWindow().getDecorView(), base);
		back(form, picker);
		return form;
	}

	public static void dates(WorkPlaceReserveActivity form, LocalDate begin, LocalDate end) {
		form.findViewById(R.id.begin_time_container).performClick();
		pickDate(begin);
		form.findViewById(R.id.end_time_container).performClick();
		pickDate(end);
	}

	public static BoardRoomReserveActivity roomForm(String room) {
		return roomForm(Robolectric.buildActivity(BoardRoomListActivity.class).setup().get(), room);
	}

	/** The room's booking form from the room list, its room info loaded. */
	public static BoardRoomReserveActivity roomForm(BoardRoomListActivity list, String room) {
		waitFor(() -> texts(list).contains(room));
		row(list.findViewById(R.id.listview), room).findViewById(R.id.reserve).performClick();
		BoardRoomReserveActivity form = next(list, BoardRoomReserveActivity.class);
		waitFor(() -> texts(form.findViewById(R.id.room_type)).contains(room));
		return form;
	}

	/** Opens the slot picker, on the day if one is given. */
	public static PickRoomDateActivity slotPicker(BoardRoomReserveActivity form, LocalDate day) {
		form.findViewById(R.id.chance_time_container).performClick();
		PickRoomDateActivity picker = next(form, PickRoomDateActivity.class);
		if (day != null) {
			picker.findViewById(R.id.pick_date_container).performClick();
			pickDate(day);
		}
		return picker;
	}

	/** Slot 0 is 8:00-8:30, 27 is 21:30-22:00. */
	public static TextView slot(Activity picker, int index) {
		try {
			return (TextView) picker.findViewById(R.id.class.getField("time_item_" + index).getInt(null));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Picks the slots first to last on the day and takes them back to the form. */
	public static void pickSlots(BoardRoomReserveActivity form, LocalDate day, int first, int last) {
		PickRoomDateActivity picker = slotPicker(form, day);
		for (int i = first; i <= last; i++) {
			slot(picker, i).performClick();
		}
		picker.findViewById(R.id.submit).performClick();
		back(form, picker);
	}
}
