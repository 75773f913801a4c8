package com.module.login;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Profile data. String fields default to "" rather than null, so an unset profile reads as empty
 * text.
 */
public class UserInfo implements Serializable {

	private String ac = "";
	private long uid;
	private String rn = "";
	private String nn = "";
	private String af = "";
	private String si = "";
	private String mb = "";
	private int gd;
	private String l = "";
	private String bd = "";
	private long ud;
	/**
	 * 简介
	 */
	private String in = "";

	public String getIntro() {
		return in;
	}

	public void setIntro(String intro) {
		this.in = intro;
	}

	/**
	 * @return the uid
	 */
	public long getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * @return the user account
	 */
	public String getAc() {
		return ac;
	}

	/**
	 * @param ac
	 *            the account to set
	 */
	public void setAc(String ac) {
		this.ac = ac;
	}

	/**
	 * @return the user real name
	 */
	public String getRn() {
		return rn;
	}

	/**
	 * @param rn
	 *            the real name to set
	 */
	public void setRn(String rn) {
		this.rn = rn;
	}

	/**
	 * @return the user nick name
	 */
	public String getNn() {
		return nn;
	}

	/**
	 * @param nn
	 *            the nick name to set
	 */
	public void setNn(String nn) {
		this.nn = nn;
	}

	/**
	 * @return the user avatar
	 */
	public String getAf() {
		return af;
	}

	/**
	 * @param af
	 *            the avatar to set
	 */
	public void setAf(String af) {
		this.af = af;
	}

	/**
	 * @return the signature
	 */
	public String getSi() {
		return si;
	}

	/**
	 * @param si
	 *            the signature to set
	 */
	public void setSi(String si) {
		this.si = si;
	}

	/**
	 * @return the mobile
	 */
	public String getMb() {
		return mb;
	}

	/**
	 * @param mb
	 *            the mobile to set
	 */
	public void setMb(String mb) {
		this.mb = mb;
	}

	/**
	 * @return the gender
	 */
	public int getGd() {
		return gd;
	}

	/**
	 * @param gd
	 *            the gender to set
	 */
	public void setGd(int gd) {
		this.gd = gd;
	}

	/**
	 * @return the location
	 */
	public String getL() {
		return l;
	}

	/**
	 * @param l
	 *            the location to set
	 */
	public void setL(String l) {
		this.l = l;
	}

	/**
	 * @return the birthday
	 */
	public String getBd() {
		return bd;
	}

	/**
	 * @param bd
	 *            the birthday to set
	 */
	public void setBd(String bd) {
		this.bd = bd;
	}

	/**
	 * @return the update date
	 */
	public long getUd() {
		return ud;
	}

	/**
	 * @param ud
	 *            the update date to set
	 */
	public void setUd(long ud) {
		this.ud = ud;
	}

	/**
	 * 获取用户的名称，如果有真实名称，显示真实名称，如果没有真实名称显示昵称，如果没有昵称，显示打码后的账号，否则显示默认的名称（姓名）
	 */
	public String getUserName() {

		// Fallback order: real name, then nickname, then masked account, then a fixed placeholder.
		if (!TextUtils.isEmpty(rn)) {
			return rn;
		} else if (!TextUtils.isEmpty(nn)) {
			return nn;
		} else if (!TextUtils.isEmpty(ac)) {
			// Keeps characters 0-2 and those from index 7 on, and puts four stars in between;
			// "12345678901" gives "123****8901". A shorter ac keeps only what it has of both ends.
			String start = ac.substring(0, Math.min(3, ac.length()));
			String end = ac.substring(Math.min(7, ac.length()));
			return start + "****" + end;
		} else {
			return "姓名";
		}
	}

}
