/*
 * Keeps the logged-in user's state for the whole process behind a synchronized singleton. The user
 * info is cached and written through to UserCookieSharePreference. The flags and identity strings
 * carry no cache and are read from preferences on every call. The park id, channel id, service
 * store uuid and meeting room fields live only in memory and start empty after a restart. logout
 * resets a fixed subset of these values.
 */
package com.module;

import android.text.TextUtils;

import com.module.login.UserInfo;

public class UserCookie {
    private static UserCookie instance;

    public static synchronized UserCookie getInstance() {
        if (instance == null) {
            instance = new UserCookie();
        }
        return instance;
    }

    private UserInfo userInfo;
    /**
     * Starts empty, so getServiceStoreUuid returns "-1" until a non-empty value is set.
     */
    private String serviceStoreUuid = "";
    /**
     * Memory only; 0 until setUserCurrentParkId is called.
     */
    private long userCurrentParkId;
    private String baiduChannelId;
    private String meetingRoomBasId;
    private String meetingRoomBaseName;

    /**
     * On first use it loads the user saved in preferences, so a login survives a restart.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = UserCookieSharePreference.getUserInfo();
        }
        return userInfo;
    }

    /**
     * Saving null writes an empty string under the user info key, which logout relies on.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        UserCookieSharePreference.saveUserInfo(this.userInfo);
    }

    /**
     * 是否已认证
     */
    public boolean isAuthPassed() {
        // Read from preferences on each call, false if never saved.
        return UserCookieSharePreference.getIsAuthed();
    }

    public void setIsAuthPassed(boolean isAuthPassed) {
        UserCookieSharePreference.saveIsAuthed(isAuthPassed);
    }

    public boolean isVip() {
        return UserCookieSharePreference.getIsVip();
    }

    public void setIsVip(boolean isVip) {
        UserCookieSharePreference.saveIsVip(isVip);
    }

    public boolean isExpire() {
        return UserCookieSharePreference.getIsExpire();
    }

    public void setIsExpire(boolean isExpire) {
        UserCookieSharePreference.saveIsExpire(isExpire);
    }

    public boolean isReserve() {
        return UserCookieSharePreference.getIsReserve();
    }

    public void setIsReserve(boolean isReserve) {
        UserCookieSharePreference.saveIsReserve(isReserve);
    }

    /**
     * Returns the stored string as it is; logout sets it to "1".
     */
    public String isMaster() {
        return UserCookieSharePreference.getIsMaster();
    }

    public void setIsMaster(String isMaster) {
        UserCookieSharePreference.saveIsMaster(isMaster);
    }

    public String userIdentity() {
        return UserCookieSharePreference.getUserIdentity();
    }

    public void setUserIdentity(String identity) {
        UserCookieSharePreference.saveUserIdentity(identity);
    }

    public long getUserId() {
        // Goes through getUserInfo, so a user stored before a restart is loaded first; 0 when
        // nobody is logged in.
        return (getUserInfo() == null) ? 0: userInfo.getUid();
    }

    public long getUserCurrentParkId() {
        return userCurrentParkId;
    }

    public void setUserCurrentParkId(long userCurrentParkId) {
        this.userCurrentParkId = userCurrentParkId;
    }

    public void setBaiduChannelId(String baiduChannelId) {
        this.baiduChannelId = baiduChannelId;
    }

    public String getBaiduChannelId() {
        return baiduChannelId;
    }

    public String getServiceStoreUuid() {
        // Empty or null maps to "-1": with the field still at its default "", the method returns
        // "-1".
        return (TextUtils.isEmpty(serviceStoreUuid))?"-1":serviceStoreUuid;
    }

    public void setServiceStoreUuid(String serviceStoreUuid) {
        this.serviceStoreUuid = serviceStoreUuid;
    }

    public String getMeetingRoomBasId() {
        return meetingRoomBasId;
    }

    public void setMeetingRoomBasId(String meetingRoomBasId) {
        this.meetingRoomBasId = meetingRoomBasId;
    }

    public String getMeetingRoomBaseName() {
        return meetingRoomBaseName;
    }

    public void setMeetingRoomBaseName(String meetingRoomBaseName) {
        this.meetingRoomBaseName = meetingRoomBaseName;
    }

    public String getLastAccount() {
        return UserCookieSharePreference.getAccount();
    }

    public void saveLastAccount(String account) {
        UserCookieSharePreference.saveAccount(account);
    }

    /**
     * Leaves isExpire, user identity, the last account, park id, channel id, service store uuid
     * and meeting room name as they are.
     */
    public void logout() {
        setUserInfo(null);
        setIsAuthPassed(false);
        // Stored as the string "1", not as a boolean.
        setIsMaster("1");
        setIsVip(false);
        setIsReserve(false);
        // Memory only, so this reset does not survive a restart.
        setMeetingRoomBasId("0");
    }

}
