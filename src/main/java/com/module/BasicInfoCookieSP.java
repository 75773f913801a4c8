/*
 * Persists the basic data to the preference file named by SP_NAME, with each object kept as a JSON
 * string under its own key. Saving null writes an empty string, and every getter turns a null or
 * empty stored string back into null before it parses, so the two sides round-trip.
 */
package com.module;

import android.text.TextUtils;

import com.alanyan.utils.JsonUtils;
import com.common.utils.PreferenceUtil;

public class BasicInfoCookieSP {
    public static String SP_NAME = "basic_info";
    public static String CKB_LIST_JSON = "ckb_list_json";
    public static String CITY_LIST = "city_list";
    public static String CURRENT_CITY = "current_city";
    public static String CURRENT_CKBASE = "current_ckbase";

    private static PreferenceUtil util;

    /**
     * Synchronized, so concurrent first calls create only one PreferenceUtil.
     */
    private static synchronized PreferenceUtil getUtil() {
        if (util == null) {
            util = new PreferenceUtil(SP_NAME);
        }
        return util;
    }

    public static void saveCkbList(CKBList ckbList) {
        if (ckbList == null) {
            // An empty string stands for "no list"; getCkbList maps it back to null.
            getUtil().set(CKB_LIST_JSON, "");
        } else {
            getUtil().set(CKB_LIST_JSON, JsonUtils.toJsonString(ckbList));
        }
    }

    public static CKBList getCkbList() {
        String ckbListJson = getUtil().get(CKB_LIST_JSON);
        // TextUtils.isEmpty covers both a missing and an empty value, so JsonUtils.toObject only
        // ever sees non-empty text.
        return (TextUtils.isEmpty(ckbListJson)) ? null : JsonUtils.toObject(ckbListJson, CKBList.class);
    }

    public static void saveCityList(ProvinceList cityList) {
        if (cityList == null) {
            getUtil().set(CITY_LIST, "");
        } else {
            getUtil().set(CITY_LIST, JsonUtils.toJsonString(cityList));
        }
    }

    public static ProvinceList getCityList() {
        String cityListJson = getUtil().get(CITY_LIST);
        // Same null-or-empty rule as getCkbList.
        return (TextUtils.isEmpty(cityListJson)) ? null : JsonUtils.toObject(cityListJson, ProvinceList.class);
    }

    public static void saveCurrentCity(City currentCity) {
        if (currentCity == null) {
            getUtil().set(CURRENT_CITY, "");
        } else {
            getUtil().set(CURRENT_CITY, JsonUtils.toJsonString(currentCity));
        }
    }

    public static City getCurrentCity() {
        String currentCityJson = getUtil().get(CURRENT_CITY);
        // Same null-or-empty rule; the City returned is a new object parsed from JSON.
        return (TextUtils.isEmpty(currentCityJson)) ? null : JsonUtils.toObject(currentCityJson, City.class);
    }

    public static void saveCurrentCKBase(CKBase currentCKBase) {
        if (currentCKBase == null) {
            getUtil().set(CURRENT_CKBASE, "");
        } else {
            getUtil().set(CURRENT_CKBASE, JsonUtils.toJsonString(currentCKBase));
        }
    }

    public static CKBase getCurrentCKBase() {
        String currentCKBaseJson = getUtil().get(CURRENT_CKBASE);
        // Same null-or-empty rule as the other getters.
        return (TextUtils.isEmpty(currentCKBaseJson)) ? null : JsonUtils.toObject(currentCKBaseJson, CKBase.class);
    }

}
