package com.module.base.ui.act;

import static com.module.AppTestSupport.control;
import static com.module.AppTestSupport.texts;
import static com.module.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import com.module.AppTestSupport;
import com.module.UserCookieSharePreference;
import com.solvinia.chuangkebang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, logged out: each tab shows what the stand-in server holds; a failed request shows its message. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	private MainActivity main;

	@Before
	public void start() {
		UserCookieSharePreference.saveIsFirst(false);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
		control("fail?op=cmd_fetch_base_list&message=基地列表维护中");
		main.findViewById(R.id.base).performClick();
		waitFor(() -> "基地列表维护中".equals(AppTestSupport.lastToast()) || AppTestSupport.dialogText().contains("基地列表维护中"));
		assertTrue(!texts(main).contains("姑苏创客邦"));
	}
}
