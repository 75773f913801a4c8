/*
 * Drives the logged-out main screen under Robolectric. Before each test, start() clears the
 * first-run flag and builds a set-up MainActivity through the shared controller. Each test then
 * clicks tab views, registers a server failure with control, or recreates the activity through
 * that controller. Checks read the visible text with texts, and the last toast or dialog text from
 * AppTestSupport. The last test uses no screen: it feeds a response listener a protobuf frame
 * whose body is cut short.
 */
package com.module.base.ui.act;

import static com.module.AppTestSupport.control;
import static com.module.AppTestSupport.texts;
import static com.module.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;

import com.google.protobuf.ByteString;
import com.module.AppTestSupport;
import com.module.UserCookieSharePreference;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.utils.BasePBFrameUtils;
import com.pb.base.BaseCMDStub;
import com.pb.base.BasePBPackageStub;
import com.solvinia.chuangkebang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start, logged out: each tab shows what the stand-in server holds; a failed or unreadable answer shows a failure; recreated, one tab shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void start() {
		// Saved before buildActivity, so the flag is already stored when setup() creates, starts
		// and resumes the activity.
		UserCookieSharePreference.saveIsFirst(false);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@Test
	public void eachTabShowsTheServersData() {
		waitFor(() -> texts(main).contains("创业交流") && texts(main).contains("苏州市"));
		main.findViewById(R.id.base).performClick();
		waitFor(() -> texts(main).contains("姑苏创客邦") && texts(main).contains("吴中创客邦"));
		main.findViewById(R.id.service).performClick();
		waitFor(() -> texts(main).contains("公司注册") && texts(main).contains("代理记账"));
	}

	@Test
	public void aFailedRequestShowsTheServersMessage() {
		waitFor(() -> texts(main).contains("创业交流"));
		// The home tab's text is awaited first; the failure is then registered only for
		// cmd_fetch_base_list, so only the request made after the base tab click gets the message.
		control("fail?op=cmd_fetch_base_list&message=基地列表维护中");
		main.findViewById(R.id.base).performClick();
		// Either display passes: a toast equal to the message, or any dialog whose text contains
		// it.
		waitFor(() -> "基地列表维护中".equals(AppTestSupport.lastToast()) || AppTestSupport.dialogText().contains("基地列表维护中"));
		// The base list's names must not appear once its request has failed.
		assertTrue(!texts(main).contains("姑苏创客邦"));
	}

	@Test
	public void recreatedOnAnotherTabItShowsOnlyTheIntentsTab() {
		main.findViewById(R.id.base).performClick();
		// recreate() rebuilds the activity on the same controller, and get() returns the new
		// instance; fragments are then looked up by the tab constant turned into a string.
		FragmentManager fm = controller.recreate().get().getSupportFragmentManager();
		assertTrue(fm.findFragmentByTag(String.valueOf(MainActivity.TAB_BASE)).isHidden());
		assertFalse(fm.findFragmentByTag(String.valueOf(MainActivity.TAB_MAIN)).isHidden());
	}

	@Test
	public void anAnswerThatDoesNotParseShowsTheFailure() {
		// A one-byte body is framed as a cmd_fetch_base_list answer, so the frame is well formed
		// but its body is not a complete CMDBaseListResponse.
		byte[] truncated = BasePBFrameUtils.encodeBasePBFrame(ByteString.copyFrom(new byte[] { 8 }),
				BasePBPackageStub.Command.cmd_fetch_base_list).toByteArray();
		new SuperActionHttpResponseListener<BaseCMDStub.CMDBaseListResponse>(BaseCMDStub.CMDBaseListResponse.class) {
			@Override
			protected void onReturnSuccess(BaseCMDStub.CMDBaseListResponse resp) {
				throw new AssertionError("success from an answer that does not parse");
			}
		}.onSuccess(truncated);
		// onSuccess is called directly with the raw bytes. The overridden success hook fails the
		// test if a response is ever delivered, so only the failure toast can satisfy this check.
		assertEquals("请求失败", AppTestSupport.lastToast());
	}
}
