/*
 * Builds the request parameters for each account operation (password login, SMS-code login,
 * sending an SMS code, registration, user-info lookup, password reset and registration check) and
 * hands them to the inherited post or get helpers along with the application context. Every method
 * is static and returns at once. The result reaches the caller only through the listener it passed
 * in. The activities in this package chain these calls: a registration check comes before a code
 * is sent, and an SMS login is followed by a user-info lookup with the uid it returns.
 */
package com.module.login;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.alanyan.http.RequestParam;
import com.alanyan.utils.JsonUtils;
import com.alanyan.utils.MD5Utils;
import com.common.MyApplication;
import com.common.utils.IPAddressUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录业务接口
 */
public class LoginHttpClient extends BaseHttpClient {

	public static String LOGIN_URL = "https://sso.service.example/cas/v1/login/verify";
	public static String QUICK_LOGIN_URL = "https://sso.service.example/cas/v1/login/quickly";
	public static String GET_VERIFY_CODE_URL = "https://sso.service.example/cas/v2/mobileCode/directly";
	public static String REGISTER_URL = "https://passport.portal.example/passport/json/registe";
	public static String USER_INFO_URL = "https://open.portal.example/mobile/v3/passport/infos";
	public static String FORGOT_PASSWORD = "https://open.portal.example/passport/json/restWithMD5Verify";
	public static String IS_REGISTERD = "https://open.portal.example/passport/json/show";

	public static void login(String account, String password,
			BaseHttpResponseListener responseHandler) {
		RequestParam param = new RequestParam();
		param.put("username", account);
		param.put("password", password);
		param.put("style", "JSON");
		// Of all the requests here, only the password login adds the style field.
		post(LOGIN_URL, param, responseHandler, MyApplication.getApp(), null);
	}

	public static void quickLogin(String account, String sms,
			BaseHttpResponseListener responseHandler) {
		RequestParam param = new RequestParam();
		param.put("username", account);
		param.put("sms", sms);
		post(QUICK_LOGIN_URL, param, responseHandler, MyApplication.getApp(),
				null);
	}

	public static void getVerifyCode(final String mobile,
			BaseHttpResponseListener responseHandler) {
		RequestParam param = new RequestParam();
		param.put("mobile", mobile);
		// The device's own address is sent along with the phone number. The boolean argument is
		// passed to IPAddressUtils unchanged.
		param.put("ip", IPAddressUtils.getIPAddress(true));
		param.put("scene", "CKB");
		post(GET_VERIFY_CODE_URL, param, responseHandler, MyApplication.getApp(), null);
	}

	public static void register(String account, String password,
			BaseHttpResponseListener responseHandler) {
		RequestParam param = new RequestParam();
		param.put("username", account);
		param.put("password", password);
		param.put("type", "0");
		param.put("scene", "CKB");
		post(REGISTER_URL, param, responseHandler, MyApplication.getApp(),
				null);
	}

	/**
	 * The uid is serialised into one JSON document and sent as the single "json" query parameter
	 * of a GET, not as separate fields. For example, uid 42 becomes a UserInfoRequest whose uids
	 * list is [42].
	 */
	public static void requestForUserInfo(long uid,
			BaseHttpResponseListener responseHandler) {
		UserInfoRequest request = new UserInfoRequest(uid);
		String query = JsonUtils.toJsonString(request);
		RequestParam param = new RequestParam();
		param.put("json", query);

		get(USER_INFO_URL, param, responseHandler, MyApplication.getApp(), null);
	}
	
	/**
	 * Request object for the user-info lookup. The constructor always puts exactly one uid in the
	 * list, but setUids can replace the whole list.
	 */
	public static class UserInfoRequest{
		List<Long> uids = new ArrayList<Long>();
		
		public UserInfoRequest(long uid) {
			uids.add(uid);
		}

		public List<Long> getUids() {
			return uids;
		}

		public void setUids(List<Long> uids) {
			this.uids = uids;
		}
	}

	/**
	 * The _sign value is an MD5 hash over the account, the new password and a fixed suffix, joined
	 * in that order. For example, account "a" and password "b" hash the string "ab" followed by
	 * the suffix.
	 */
	public static void resetPassword(String account, String password,
			BaseHttpResponseListener responseHandler) {
		RequestParam param = new RequestParam();
		param.put("username", account);
		param.put("newPassword", password);
		
		String sign = "";
		try {
			sign = MD5Utils.getMD5String(account + password + "SIGN_SALT");
		} catch (NoSuchAlgorithmException e) {
			// If the MD5 algorithm is unavailable, the exception is only printed and the request
			// still goes out with the initial sign value.
			e.printStackTrace();
		}
		param.put("_sign", sign);
		
		post(FORGOT_PASSWORD, param, responseHandler, MyApplication.getApp(), null);
	}
	
	/**
	 * Sends only the username in a GET. QuickLoginActivity reads the returned Result and treats
	 * "1" as a registered number.
	 */
	public static void isRegister(String phone, BaseHttpResponseListener responseHandler){
		RequestParam param = new RequestParam();
		param.put("username", phone);
		
		get(IS_REGISTERD, param, responseHandler, MyApplication.getApp(), null);
	}
}
