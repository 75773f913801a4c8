package com.module.login;

import java.io.Serializable;

/**
 * Reply of login and quick login, also kept by UserCookieSharePreference. code: 1 ok, 1001 wrong
 * sms code, 1020 no such account.
 */
public class LoginResponse implements Serializable {

	private int code;
	private String detail;
	private long uid;

	public int getCode() {
		return code;
	}

	public String getDetail() {
		return detail;
	}

	public long getUid() {
		return uid;
	}
}
