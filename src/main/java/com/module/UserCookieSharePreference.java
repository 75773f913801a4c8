/*
 * Static accessors over the preference file named by SP_NAME, each value under its own key. The
 * login response and user info are stored as JSON strings, with null saved as an empty string.
 * Boolean flags use the overloads of set and get that take a boolean, and the getters supply
 * defaults: false for auth, VIP, expiry and reserve, true for the first-run flag. The city id is
 * stored as a long with default 0. The remaining values are plain strings read with the
 * one-argument get. A single PreferenceUtil is created lazily and shared by all calls.
 */
package com.module;

import com.alanyan.utils.JsonUtils;
import com.common.utils.PreferenceUtil;
import com.module.login.LoginResponse;
import com.module.login.UserInfo;

public class UserCookieSharePreference {

    public static String SP_NAME = "user_cookie";
    public static String IS_FIRST = "is_first";
    public static String LOGIN_RESPONSE_TAG = "long_response";
    public static String USER_INFO = "user_info";
    public static String ACCOUNT = "account";
    public static String LOC_CITY = "loc_city";
    public static String IS_AUTHED = "is_authed";
    public static String IS_VIP = "is_vip";
    public static String IS_EXPIRE = "is_expire";
    public static String IS_RESERVE = "is_reserve";
    public static String IS_MASTER = "is_master";
    public static String CITY_NAME = "city_name";
    public static String CITY_ID = "city_id";
    public static String BASE_NAME = "base_name";
    public static String BASE_ID = "base_id";
    public static String USER_IDENTITY = "user_identity";
    
    private static PreferenceUtil util;

    /**
     * Synchronized so that concurrent first calls share one PreferenceUtil.
     */
    private static synchronized PreferenceUtil getUtil() {
        if (util == null) {
            util = new PreferenceUtil(SP_NAME);
        }
        return util;
    }

    public static void saveLoginResponse(LoginResponse loginRes) {
        if (loginRes == null) {
            // An empty string stands for "no login response".
            getUtil().set(LOGIN_RESPONSE_TAG, "");
        } else {
            getUtil().set(LOGIN_RESPONSE_TAG,
                    JsonUtils.toJsonString(loginRes));
        }
    }

    public static LoginResponse getLoginResponse() {
        String  json  = getUtil().get(LOGIN_RESPONSE_TAG);
        // Passes the stored string straight to JsonUtils.toObject, without the empty check that
        // BasicInfoCookieSP does first.
        return JsonUtils.toObject(json, LoginResponse.class);
    }

    public static void saveUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            // UserCookie.logout reaches this branch through setUserInfo(null).
            getUtil().set(USER_INFO, "");
        } else {
            getUtil().set(USER_INFO, JsonUtils.toJsonString(userInfo));
        }
    }

    public static UserInfo getUserInfo() {
        String  json  = getUtil().get(USER_INFO);
        // Same direct parse as getLoginResponse.
        return JsonUtils.toObject(json, UserInfo.class);
    }
    
    public static void saveIsAuthed(boolean isAuthed) {
        getUtil().set(IS_AUTHED, isAuthed);
    }
    
    public static boolean getIsAuthed() {
        // false when the key has never been written.
        return getUtil().get(IS_AUTHED, false);
    }

    public static void saveAccount(String account) {
        getUtil().set(ACCOUNT, account);
    }
    
    public static String getAccount() {
        // Uses the one-argument get, so the value for a missing key is whatever PreferenceUtil
        // returns by default.
        return getUtil().get(ACCOUNT);
    }
    
    public static void saveLocCity(String cityName) {
        getUtil().set(LOC_CITY, cityName);
    }
    
    public static String getLocCity() {
        return getUtil().get(LOC_CITY);
    }
    
    public static void saveIsVip(boolean isVip) {
        getUtil().set(IS_VIP, isVip);
    }
    
    public static boolean getIsVip() {
        return getUtil().get(IS_VIP, false);
    }
    
    public static void saveIsExpire(boolean isExpire) {
        getUtil().set(IS_EXPIRE, isExpire);
    }
    
    public static boolean getIsExpire() {
        return getUtil().get(IS_EXPIRE, false);
    }

    public static void saveIsReserve(boolean isReserve) {
        getUtil().set(IS_RESERVE, isReserve);
    }
    
    public static boolean getIsReserve() {
        return getUtil().get(IS_RESERVE, false);
    }
    
    public static void saveIsMaster(String isMaster) {
        getUtil().set(IS_MASTER, isMaster);
    }
    
    public static String getIsMaster() {
        // Stored as a string; UserCookie.logout writes "1".
        return getUtil().get(IS_MASTER);
    }
    
    public static void saveUserIdentity(String identity) {
        getUtil().set(USER_IDENTITY, identity);
    }
    
    public static String getUserIdentity() {
        return getUtil().get(USER_IDENTITY);
    }


    public static void saveCityName(String cityName) {
        getUtil().set(CITY_NAME, cityName);
    }

    public static String getCityName() {
        return getUtil().get(CITY_NAME);
    }

    public static void saveCityId(long cityId) {
        // Uses the long overload, read back by getCityId.
        getUtil().set(CITY_ID, cityId);
    }

    public static long getCityId() {
        // 0 when no city id has been saved.
        return getUtil().get(CITY_ID, 0L);
    }

    public static void saveBaseName(String baseName) {
        getUtil().set(BASE_NAME, baseName);
    }

    public static String getBaseName() {
        return getUtil().get(BASE_NAME);
    }

    public static void saveBaseId(String baseId) {
        getUtil().set(BASE_ID, baseId);
    }

    public static String getBaseId() {
        return getUtil().get(BASE_ID);
    }

    public static void saveIsFirst(boolean isFirst) {
        getUtil().set(IS_FIRST, isFirst);
    }

    public static boolean getIsFirst() {
        // Defaults to true, so it reports a first run until saveIsFirst(false) is called.
        return getUtil().get(IS_FIRST, true);
    }
}
