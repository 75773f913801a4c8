/*
 * Edits the signed-in user's profile through EditPersonInfoActivity and follows the area choice
 * into PickAreaActivity, whose province, city and district lists are fragments tagged province,
 * city and area. pick finds a row by its area name through position and clicks it. The picker's
 * result intent is then delivered to the edit screen by hand, since the two activities are built
 * separately. After submit, the users row found by uid must hold the new fields, and
 * MyPersonPageActivity must show the age, city and gender. Further tests recreate the picker
 * midway, feed failing frames straight into the area response listener and make the edit request
 * fail.
 */
package com.module.me.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.module.AppTestSupport;
import com.module.login.UserInfo;
import com.module.pickarea.PickAreaActivity;
import com.module.pickarea.SuperPickAreaHttpResponseListener;
import com.pb.oshop.OStoreFrame;
import com.pb.oshop.StoreBody;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Edit my profile, the place picked province, city and district; the server keeps it and my page shows it. */
@RunWith(RobolectricTestRunner.class)
public class EditPersonInfoActivityTest extends AppTestSupport {

	/**
	 * Built by open() after signing in, so every test calls open() before touching it.
	 */
	private EditPersonInfoActivity edit;

	private UserInfo open() {
		// signIn returns the user, whose uid is later used to find the stored row.
		UserInfo user = signIn(MeActivityTest.phone(), "钱七");
		edit = Robolectric.buildActivity(EditPersonInfoActivity.class).setup().get();
		return user;
	}

	/** Waits for the named row in the picker's shown list and clicks it. */
	private static void pick(PickAreaActivity picker, String tag, String name) {
		// The list belongs to the fragment with the tag, which must already exist, so the province
		// is picked before the city and the city before the area.
		ListView list = (ListView) picker.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.id_listview);
		// The adapter fills only after the area request answers; the wait ends once the name shows
		// in the view texts or among the adapter's items.
		waitFor(() -> texts(list).contains(name) || list.getAdapter().getCount() > 0 && position(list, name) >= 0);
		int at = position(list, name);
		// The row view is built from the adapter and clicked with its position as both position
		// and id; idling then runs whatever the click posted to the main looper.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the index of the first item whose area name matches, or -1 when none does; items are
	 * cast to StoreBody.Area.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((StoreBody.Area) list.getAdapter().getItem(i)).getAreaName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the users row with this uid by a linear scan, or null when there is none.
	 */
	private static JsonObject row(long uid) {
		for (JsonElement e : JsonParser.parseString(control("state?table=users")).getAsJsonArray()) {
			if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void editedInfoIsKeptAndShownOnMyPage() {
		UserInfo user = open();
		assertEquals("钱七", ((EditText) edit.findViewById(R.id.name)).getText().toString());
		((EditText) edit.findViewById(R.id.intro)).setText("做硬件的");
		// The office_2 click is what the stored gd of 1 and the gender on my page are checked
		// against.
		edit.findViewById(R.id.office_2).performClick();
		edit.findViewById(R.id.birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 2 is March and the field shows 1991-03-05.
		date.updateDate(1991, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1991-03-05", ((TextView) edit.findViewById(R.id.birthday)).getText().toString());

		edit.findViewById(R.id.city).performClick();
		Intent area = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(12, area.getIntExtra("pick_type", 0));
		// The picker is built from the exact intent the edit screen started for a result, so it
		// sees the same extras.
		PickAreaActivity picker = Robolectric.buildActivity(PickAreaActivity.class, area).setup().get();
		pick(picker, "province", "江苏省");
		pick(picker, "city", "苏州市");
		pick(picker, "area", "吴中区");
		// Picking the district ends the picker, and its result intent is then delivered to the
		// edit screen as an OK result for that request.
		assertTrue(picker.isFinishing());
		shadowOf(edit).receiveResult(area, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The screen joins the three names without spaces, while the stored l field below
		// separates them with spaces.
		assertEquals("江苏省苏州市吴中区", ((TextView) edit.findViewById(R.id.city)).getText().toString());

		edit.findViewById(R.id.submit_container).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", lastToast());
		JsonObject row = row(user.getUid());
		assertEquals("做硬件的", row.get("in").getAsString());
		assertEquals(1, row.get("gd").getAsInt());
		assertEquals("1991-03-05", row.get("bd").getAsString());
		assertEquals("江苏省 苏州市 吴中区", row.get("l").getAsString());

		MyPersonPageActivity page = Robolectric.buildActivity(MyPersonPageActivity.class).setup().get();
		LocalDate today = LocalDate.now();
		// Age is whole years since 5 March 1991, one less before this year's birthday: in year Y
		// it is Y-1991-1 before 5 March and Y-1991 from then on.
		int age = today.getYear() - 1991 - (today.isBefore(LocalDate.of(today.getYear(), 3, 5)) ? 1 : 0);
		// My page shows age, city and gender in one string with these separators, and the intro as
		// well.
		waitFor(() -> texts(page).contains(age + "岁,  苏州市,  女") && texts(page).contains("做硬件的"));
	}

	@Test
	public void thePickerKeepsItsTabAndStepsWhenRecreated() {
		open();
		edit.findViewById(R.id.city).performClick();
		Intent area = shadowOf(edit).getNextStartedActivityForResult().intent;
		// A controller is kept so the picker can be recreated; recreate() gives a new instance, so
		// picker is read from it again.
		ActivityController<PickAreaActivity> controller = Robolectric.buildActivity(PickAreaActivity.class, area).setup();
		pick(controller.get(), "province", "江苏省");
		PickAreaActivity picker = controller.recreate().get();
		// After recreation the city list is still the one shown, so the step already taken
		// survives.
		assertTrue(picker.getSupportFragmentManager().findFragmentByTag("province").isHidden());
		assertFalse(picker.getSupportFragmentManager().findFragmentByTag("city").isHidden());
		pick(picker, "city", "苏州市");
		assertFalse(picker.isFinishing());
		// Two back presses step back without closing, and only the third finishes the picker.
		picker.onBackPressed();
		picker.onBackPressed();
		assertFalse(picker.isFinishing());
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
	}

	/** The area answer's failures: a failed frame, a body that does not parse, an error code; none reaches success. */
	@Test
	public void aFailedAreaAnswerReachesOnlyTheFailure() {
		List<String> got = new ArrayList<>();
		// got records each callback in order: success adds a marker and failure adds its message.
		SuperPickAreaHttpResponseListener listener = new SuperPickAreaHttpResponseListener(StoreBody.CMDFetchAreaDataResponse.class) {
			@Override
			protected void onReturnSuccess(Object obj) {
				got.add("success");
			}

			@Override
			protected void onReturnFailure(String msg) {
				got.add(msg);
			}

			@Override
			protected boolean isProcessFailureInfo() {
				return true;
			}
		};
		ByteString ok = StoreBody.CMDFetchAreaDataResponse.newBuilder().setErrorCode("1").build().toByteString();
		// A frame with status 500 fails with the generic message even though its body parses.
		listener.onSuccess(OStoreFrame.StoreFrame.newBuilder().setResponseStatus(OStoreFrame.StoreFrame.Status.code_500).setBody(ok).build().toByteArray());
		// A body cut to its first two bytes is refused with the generic message.
		listener.onSuccess(OStoreFrame.StoreFrame.newBuilder().setResponseStatus(OStoreFrame.StoreFrame.Status.code_200).setBody(ok.substring(0, 2)).build().toByteArray());
		// A well-formed 200 frame whose body carries error code 0 reports the body's own message.
		listener.onSuccess(OStoreFrame.StoreFrame.newBuilder().setResponseStatus(OStoreFrame.StoreFrame.Status.code_200).setBody(
				StoreBody.CMDFetchAreaDataResponse.newBuilder().setErrorCode("0").setErrorMessage("地区维护中").build().toByteString()).build().toByteArray());
		// The list must hold exactly these three messages in this order, with no success marker.
		assertEquals(Arrays.asList("请求失败", "请求失败", "地区维护中"), got);
	}

	@Test
	public void aFailedSubmitIsShown() {
		open();
		// Only the profile edit request is made to fail, so the screen stays open and shows the
		// failure dialog.
		control("fail?op=open.service.example/passport/json/detail/edit&message=down");
		edit.findViewById(R.id.submit_container).performClick();
		waitFor(() -> dialogText().contains("请求失败"));
		assertTrue(!edit.isFinishing());
	}
}
