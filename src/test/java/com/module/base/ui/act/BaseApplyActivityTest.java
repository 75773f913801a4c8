/*
 * Tests the form for settling in a base. open starts BaseApplyActivity for a base id, fill types
 * into its five fields, text reads any TextView, and phone makes a number for a new user. phone
 * and text are shared with the other test classes in this package. One test sends a full form and
 * finds it in the server's incubations table. The other walks the checks in the order the form
 * makes them.
 */
package com.module.base.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.module.AppTestSupport;
import com.module.login.UserInfo;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Applying to settle in a base; every check in its order, then the server keeps the application. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplyActivityTest extends AppTestSupport {

	@Test
	public void anApplicationIsPrefilledSentAndKept() {
		UserInfo user = signIn(phone(), "申请人");
		BaseApplyActivity apply = open(101);
		assertEquals("申请人", text(apply, R.id.apply_name));
		assertEquals(user.getAc(), text(apply, R.id.apply_phone));
		// nanoTime modulo 100000 gives a name such as 项目4821, so the test can find its own row
		// among earlier ones.
		String project = "项目" + System.nanoTime() % 100000;
		fill(apply, project, "12", null, null, "需要靠窗");
		apply.findViewById(R.id.apply_container).performClick();
		waitFor(apply::isFinishing);
		assertEquals("申请成功", lastToast());
		String kept = control("state?table=incubations");
		// The JSON is matched in the server's field order. Name and phone were left null in fill,
		// so the prefilled values are the ones sent.
		assertTrue(kept, kept.contains("\"uid\":" + user.getUid() + ",\"baseId\":101,\"projectName\":\"" + project
				+ "\",\"stationNum\":12,\"linkMan\":\"申请人\",\"linkPhone\":\"" + user.getAc() + "\",\"remark\":\"需要靠窗\""));
	}

	@Test
	public void eachCheckStopsTheApplicationInItsOrder() {
		BaseApplyActivity apply = open(101);
		String long21 = "一二三四五六七八九十一二三四五六七八九十一";
		// Bad fields are stacked so each row shows which check wins. The fourth row has an
		// overlong project and remark but no stations, and gets the stations message. The ninth
		// row has an overlong contact but the phone message, so phone format is checked before
		// contact length. "000" fits in four digits but is still refused.
		String[][] cases = {
				// project, stations, contact, phone, remark, message
				{ "", "", "", "", "", "请输入项目名称" },
				{ "项目", "", "", "", "", "请输入联系人" },
				{ "项目", "", "张三", "", "", "请输入手机号码" },
				{ long21, "", "张三", "123", long21, "请输入工位数" },
				{ long21, "12345", "张三", "123", "", "工位数限4位数" },
				{ long21, "000", "张三", "123", "", "请输入正确的工位数" },
				{ long21, "1", "张三", "123", long21 + long21 + long21 + long21 + long21, "项目名称限20个字" },
				{ "项目", "1", "张三", "123", long21 + long21 + long21 + long21 + long21, "备注限100个字" },
				{ "项目", "1", long21, "123", "", "请填写正确的手机号码" },
				{ "项目", "1", long21, "13912345678", "", "联系人限10个字" } };
		for (String[] c : cases) {
			// All five values are given each time, so every field is reset and no case carries
			// over into the next.
			fill(apply, c[0], c[1], c[2], c[3], c[4]);
			apply.findViewById(R.id.apply_container).performClick();
			assertEquals(c[5] + "\n确定\n", dialogText());
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertFalse(apply.isFinishing());
	}

	static BaseApplyActivity open(long baseId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseApplyActivity.class).putExtra("baseid", baseId);
		return Robolectric.buildActivity(BaseApplyActivity.class, intent).setup().get();
	}

	/** Types into the form; null leaves a field as it is. */
	private static void fill(BaseApplyActivity apply, String project, String stations, String name, String phone, String remark) {
		// ids and values pair up by index.
		int[] ids = { R.id.project_name, R.id.number, R.id.apply_name, R.id.apply_phone, R.id.apply_remark };
		String[] values = { project, stations, name, phone, remark };
		for (int i = 0; i < ids.length; i++) {
			if (values[i] != null) {
				((EditText) apply.findViewById(ids[i])).setText(values[i]);
			}
		}
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A fresh phone number for a test's own user. */
	public static String phone() {
		// 139 followed by eight zero-padded digits of the clock, for example 13900012345: eleven
		// digits that fit VerificationUtil.PHONE_REGEX.
		return String.format("139%08d", System.nanoTime() % 100000000);
	}
}
