/*
 * Builds protobuf requests for the guard service's member, door-permission and group endpoints,
 * then posts their serialized bytes through postProtobuffer from the base client with the
 * application context and the caller's listener. Every request embeds the CommonReq from
 * buildCommonReq, which carries the current user id, a fixed device value and the device IP
 * address. Most requests also set unit type 2. These methods only send; replies arrive through the
 * listener.
 */
package com.module.opendoor.http;

import android.text.TextUtils;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.common.MyApplication;
import com.common.utils.IPAddressUtils;
import com.module.UserCookie;
import com.pb.opendoor.IGuardManage;

public class GuardHttpClient extends BaseHttpClient {
    /**
     * ENTER_AUTH_REQ and DOOR_LIST_REQ hold the same endpoint, so enterAuth and requestForDoorList
     * post identical requests to the same place.
     */
    public static final String CORP_LIST_REQ = "http://guard.example/api/cmd/fetchGroupList";
    //applyMember
    public static final String APPLY_MEMBER_REQ = "http://guard.example/api/cmd/applyMember";
    //checkMember
    public static final String ENTER_MEMBER_MANAGE_REQ = "http://guard.example/api/cmd/checkMember";
    public static final String MEMBER_LIST_REQ = "http://guard.example/api/cmd/fetchMemberList";
    public static final String ADD_MEMBER_REQ = "http://guard.example/api/cmd/saveMember";
    public static final String DELETE_MEMBER_REQ = "http://guard.example/api/cmd/delMember";
    public static final String DOOR_AUTH_REQ = "http://guard.example/api/cmd/saveAuth";
    public static final String ENTER_AUTH_REQ = "http://guard.example/api/cmd/initAuthAll";
    public static final String DOOR_LIST_REQ = "http://guard.example/api/cmd/initAuthAll";


    /**
     * Built afresh for each request, so the user id and IP address reflect the state at call time
     * rather than at class load.
     */
    public static IGuardManage.IGuardFrame.CommonReq buildCommonReq() {
        return IGuardManage.IGuardFrame.CommonReq.newBuilder()
                .setUserId(UserCookie.getInstance().getUserId())
                .setDevice("4")
                .setIp(IPAddressUtils.getIPAddress(true)).build();
    }

    /**
     * 获取成员列表
     */
    public static void requestForMemberList(String key,
                                            BaseHttpResponseListener
                                                    responseListener) {
        IGuardManage.IGuardFrame.FetchMemberListReq.Builder builder =
                IGuardManage.IGuardFrame.FetchMemberListReq.newBuilder();
        builder.setCommonReq(buildCommonReq());
        builder.setUnitType(2);
        // A null or empty key leaves the query field unset instead of sending an empty string.
        if (!TextUtils.isEmpty(key))
            builder.setQueryKey(key);
        IGuardManage.IGuardFrame.FetchMemberListReq fetchMemberListReq =
                builder.build();
        postProtobuffer(MEMBER_LIST_REQ, fetchMemberListReq.toByteArray(),
                responseListener, MyApplication.getApp(), null);
    }


    /**
     * 添加访客
     */
    public static void addMember(String name, String mobile,
                                 BaseHttpResponseListener responseListener) {
        IGuardManage.IGuardFrame.SaveMemberReq.Builder builder =
                IGuardManage.IGuardFrame.SaveMemberReq.newBuilder();
        builder.setCommonReq(buildCommonReq());
        // The new member is described only by name, mobile number and unit type 2; no identifier
        // is sent, unlike removeMember, which takes one.
        builder.setMember(IGuardManage.IGuardFrame.IguardMemberTo.newBuilder()
                .setMemberName(name)
                .setMemberMobile(mobile)
                .setMemberUnitType(2).build());
        IGuardManage.IGuardFrame.SaveMemberReq saveMemberReq =
                builder.build();
        postProtobuffer(ADD_MEMBER_REQ, saveMemberReq.toByteArray(),
                responseListener, MyApplication.getApp(), null);
    }


    /**
     * 删除访客
     */
    public static void removeMember(String uuid,
                                    BaseHttpResponseListener
                                            responseListener) {
        IGuardManage.IGuardFrame.DelMemberReq.Builder builder =
                IGuardManage.IGuardFrame.DelMemberReq.newBuilder();
        builder.setCommonReq(buildCommonReq());
        // The uuid alone identifies the member to delete; no unit type is set on this request.
        builder.setUuId(uuid);
        IGuardManage.IGuardFrame.DelMemberReq delMemberReq =
                builder.build();
        postProtobuffer(DELETE_MEMBER_REQ, delMemberReq.toByteArray(),
                responseListener, MyApplication.getApp(), null);
    }


    /*****************************权限管理 */
    /**
     * 获取门禁列表
     */
    public static void requestForDoorList(BaseHttpResponseListener responseListener) {
        // Sends only the common fields and unit type 2; enterAuth builds exactly the same message.
        IGuardManage.IGuardFrame.InitAuthALLReq.Builder builder =
                IGuardManage.IGuardFrame.InitAuthALLReq.newBuilder();
        builder.setCommonReq(buildCommonReq());
        builder.setUnitType(2);
        IGuardManage.IGuardFrame.InitAuthALLReq initAuthAllReq =
                builder.build();
        postProtobuffer(DOOR_LIST_REQ, initAuthAllReq.toByteArray(),
                responseListener, MyApplication.getApp(), null);
    }

    /**
     * 授予门禁和访问权限
     */
    public static void authDoorToVisitor(String mobile,
                                         String permissionList, BaseHttpResponseListener
                                                responseListener) {
        IGuardManage.IGuardFrame.SaveAuthReq.Builder builder =
                IGuardManage.IGuardFrame.SaveAuthReq.newBuilder();
        builder.setCommonReq(buildCommonReq());
        // The permission list travels as one string in the request's device field, and the member
        // is identified only by mobile number and unit type 2.
        builder.setDevice(permissionList);
        builder.setMember(IGuardManage.IGuardFrame.IguardMemberTo.newBuilder()
                .setMemberMobile(mobile)
                .setMemberUnitType(2).build());
        IGuardManage.IGuardFrame.SaveAuthReq saveAuthReq =
                builder.build();
        postProtobuffer(DOOR_AUTH_REQ, saveAuthReq.toByteArray(),
                responseListener, MyApplication.getApp(), null);
    }

    /*****************************权限管理 end*/

    /**
     * 获取企业列表
     */
    public static void requestForCorpList(long unitId,String keyWord,BaseHttpResponseListener responseListener) {
        IGuardManage.IGuardFrame.FetchGroupListReq.Builder builder =
                IGuardManage.IGuardFrame.FetchGroupListReq.newBuilder();
        builder.setCommonReq(buildCommonReq());
        builder.setUnitType(2);
        if (!TextUtils.isEmpty(keyWord))
            builder.setQueryKey(keyWord);
        // unitId is always set, while the keyword is optional like the member query key above.
        builder.setUnitId(unitId);
        IGuardManage.IGuardFrame.FetchGroupListReq getCorpListReq =
                builder.build();
        postProtobuffer(CORP_LIST_REQ, getCorpListReq.toByteArray(),
                responseListener, MyApplication.getApp(), null);
    }


    /**
     * 访问权限申请
     */
    public static void applyForAuth(String groupUUId,String name,String dept,BaseHttpResponseListener responseListener) {
        IGuardManage.IGuardFrame.ApplyMemberReq.Builder builder =
                IGuardManage.IGuardFrame.ApplyMemberReq.newBuilder();
        builder.setCommonReq(buildCommonReq());
        // Group uuid, name and department are set as given, with no empty-value check.
        builder.setGroupUUId(groupUUId);
        builder.setName(name);
        builder.setDept(dept);
        IGuardManage.IGuardFrame.ApplyMemberReq applyMemberReq =
                builder.build();
        postProtobuffer(APPLY_MEMBER_REQ, applyMemberReq.toByteArray(),
                responseListener, MyApplication.getApp(), null);
    }

    /**
     * 进入管理权限
     */
    public static void enterAuth(BaseHttpResponseListener
                                            responseListener) {
        IGuardManage.IGuardFrame.InitAuthALLReq.Builder builder =
                IGuardManage.IGuardFrame.InitAuthALLReq.newBuilder();
        builder.setCommonReq(buildCommonReq());
        builder.setUnitType(2);
        IGuardManage.IGuardFrame.InitAuthALLReq initAuthAllReq =
                builder.build();
        postProtobuffer(ENTER_AUTH_REQ, initAuthAllReq.toByteArray(),
                responseListener, MyApplication.getApp(), null);

    }



    /**
     * 进入访客管理
     */
    public static void enterMemberManage(BaseHttpResponseListener
                                                 responseListener) {
        // Sends only the common fields and unit type 2 to the member-check endpoint.
        IGuardManage.IGuardFrame.CheckMemberReq.Builder builder =
                IGuardManage.IGuardFrame.CheckMemberReq.newBuilder();
        builder.setCommonReq(buildCommonReq());
        builder.setUnitType(2);
        IGuardManage.IGuardFrame.CheckMemberReq checkMemberReq =
                builder.build();
        postProtobuffer(ENTER_MEMBER_MANAGE_REQ, checkMemberReq.toByteArray(),
                responseListener, MyApplication.getApp(), null);
    }
}
