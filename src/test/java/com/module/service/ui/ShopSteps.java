package com.module.service.ui;

import static com.module.AppTestSupport.texts;
import static com.module.AppTestSupport.waitFor;
import static com.module.group.ui.Forum.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.module.AppTestSupport;
import com.solvinia.chuangkebang.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The steps the shop's tests share: tapping what shows a text, the product screens, results and server rows. */
final class ShopSteps {

	/** Taps the shown text (exactly it), or the nearest parent of it that takes taps. */
	static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on screen:\n" + texts(root));
		}
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		AppTestSupport.settle();
	}

	static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	/** The product screen as the app starts it, loaded. */
	static ServiceProductDetailActivity product(String seq, String uuid, String store) {
		Intent intent = new Intent().putExtra("product_seq", seq).putExtra("product_uuid", uuid).putExtra("store_uuid", store);
		ServiceProductDetailActivity detail = Robolectric.buildActivity(ServiceProductDetailActivity.class, intent).setup().get();
		waitFor(() -> detail.findViewById(R.id.type_container) != null
				&& ((ViewGroup) detail.findViewById(R.id.type_container)).getChildCount() > 0);
		return detail;
	}

	/** Picks province, city and district in the product screen's area dialog. */
	static void pickArea(Activity detail, String... names) {
		detail.findViewById(R.id.pick_location).performClick();
		AppTestSupport.settle();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (String name : names) {
			click(dialog, name);
		}
		AppTestSupport.settle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** As a user on the product screen: region, type, buy; returns the order screen, loaded. */
	static ServiceConfirmOrderActivity buy(String seq, String uuid, String store, String type, String... area) {
		ServiceProductDetailActivity detail = product(seq, uuid, store);
		pickArea(detail, area);
		click(detail, type);
		waitFor(() -> text(detail, R.id.price).matches("\\d+\\.\\d\\d"));
		detail.findViewById(R.id.buy).performClick();
		ServiceConfirmOrderActivity confirm = AppTestSupport.next(detail, ServiceConfirmOrderActivity.class);
		waitFor(() -> text(confirm, R.id.item_name).length() > 0 && text(confirm, R.id.balance_desc).matches("[\\d.]+"));
		return confirm;
	}

	/** Fills the remark and pays; returns the pay number the cashier got ("" when paid at once). */
	static String pay(Activity confirm, String remark) {
		((EditText) confirm.findViewById(R.id.remark)).setText(remark);
		confirm.findViewById(R.id.pay).performClick();
		waitFor(confirm::isFinishing);
		Intent cashier = shadowOf(confirm).peekNextStartedActivity();
		return cashier.getStringExtra("pay_no") == null ? "" : cashier.getStringExtra("pay_no");
	}

	/** Brings the result the started screen set back to the screen that started it. */
	static void back(Activity from, Activity started) {
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		AppTestSupport.settle();
	}

	static JsonArray rows(String table) {
		return JsonParser.parseString(AppTestSupport.control("state?table=" + table)).getAsJsonArray();
	}

	/** The rows of a table the server holds for a user. */
	static List<JsonObject> mine(String table, long uid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement row : rows(table)) {
			if (row.getAsJsonObject().get("uid").getAsLong() == uid) {
				out.add(row.getAsJsonObject());
			}
		}
		return out;
	}

	/** The last row of a table the server holds. */
	static JsonObject last(String table) {
		JsonArray rows = rows(table);
		return rows.get(rows.size() - 1).getAsJsonObject();
	}

	static String phone() {
		return "139" + String.valueOf(System.nanoTime()).substring(0, 8);
	}
}
