package com.module.login;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the user info request. code 1 is ok.
 */
public class UserInfoResp implements Serializable {

	private int code;
	private List<UserInfo> infos;

	public int getCode() {
		return code;
	}

	public List<UserInfo> getInfos() {
		return infos;
	}
}
