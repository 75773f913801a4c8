/*
 * Static helpers build the profile-area network requests and hand them to the inherited post and
 * get methods, always with the application context. Protobuf requests go through send, which wraps
 * the serialized body in a base frame tagged with a Command and posts the bytes to one shared
 * endpoint, so the command, not the URL, picks the server operation. Profile edits, avatar upload
 * and the update check instead send form or query parameters to their own URLs. Several methods
 * read the signed-in user from UserCookie and skip the request entirely when no user info is
 * cached, so the listener is never called.
 */
package com.module.me.http;

import android.content.Context;
import android.widget.Toast;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.alanyan.http.RequestParam;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.module.UserCookie;
import com.module.common.Base64;
import com.module.utils.BasePBFrameUtils;
import com.pb.base.BasePBPackageStub;
import com.pb.me.MeBody;

import java.io.File;
import java.io.IOException;

public class MeHttpClient extends BaseHttpClient {
    /**
     * Single endpoint shared by every protobuf command sent through send; the framed Command tells
     * the server which operation is meant.
     */
    public static final String PB_BASE_URL = "http://api.service.example/api/base/center/cmd";
    public static final String EDIT_MY_INFO_URL = "http://open.service.example/passport/json/detail/edit";
    public static final String CHANGE_AVATAR = "http://open.service.example/passport/json/avator/upload";
    public static final String APP_UPDATE_URL = "https://wx.client.example/client/version/";

    /**
     * Frames the already-serialized protobuf body with its command via BasePBFrameUtils, then
     * posts the frame's bytes as application/octet-stream; callers pass the request's
     * toByteString() and the matching Command, and the listener receives the reply.
     */
    public static void send(ByteString req, BasePBPackageStub.Command command,
            BaseHttpResponseListener responseListener) {
        post(PB_BASE_URL, BasePBFrameUtils.encodeBasePBFrame(req, command).toByteArray(),
                "application/octet-stream", responseListener,
                MyApplication.getApp(), null);
    }

    /**
     * 请求我的办公室申请订单的列表
     * @param lastIndex
     * @param responseListener
     */
    public static void requestForOfficeOrderList(String lastIndex, BaseHttpResponseListener responseListener) {
        // Without cached user info the method returns without sending anything, so the listener
        // gets no callback at all; the uid is read from the cookie, not taken from the caller.
        if (UserCookie.getInstance().getUserInfo() != null) {
            MeBody.CMDBaseStationApplyOrderListRequest.Builder reqBuilder = MeBody.CMDBaseStationApplyOrderListRequest.newBuilder();
            reqBuilder.setUid(String.valueOf(UserCookie.getInstance()
                    .getUserInfo().getUid()));
            // A null lastIndex leaves the field unset, which the list screens use to ask for the
            // first page; a non-null value is the cursor returned with the previous page.
            if (lastIndex != null) {
                reqBuilder.setLastIndex(lastIndex);
            }
            send(reqBuilder.build().toByteString(), BasePBPackageStub.Command.cmd_fetch_my_station_apply_order_list,responseListener);
        }

    }

    /**
     * 请求我的会议室申请订单的列表
     * @param lastIndex
     * @param responseListener
     */
    public static void requestForRoomOrderList(String lastIndex, BaseHttpResponseListener responseListener) {
        // Same user guard and paging rule as the office order list, sent with the meeting-room
        // command.
        if (UserCookie.getInstance().getUserInfo() != null) {
            MeBody.CMDBaseRoomApplyOrderListRequest.Builder reqBuilder = MeBody.CMDBaseRoomApplyOrderListRequest.newBuilder();
            reqBuilder.setUid(String.valueOf(UserCookie.getInstance()
                    .getUserInfo().getUid()));
            if (lastIndex != null) {
                reqBuilder.setLastIndex(lastIndex);
            }
            send(reqBuilder.build().toByteString(), BasePBPackageStub.Command.cmd_fetch_my_room_apply_order_list,responseListener);
        }
    }


    /**
     * 请求我的活动列表
     * @param uid
     * @param lastIndex
     * @param responseListener
     */
    public static void requestForMyActionList(String uid, String lastIndex, BaseHttpResponseListener responseListener) {
        // Guarded by cached user info like the other list calls, yet the uid sent is the caller's
        // argument rather than the cookie's.
        if (UserCookie.getInstance().getUserInfo() != null) {
            MeBody.CMDMyBaseActivityListRequest.Builder reqBuilder = MeBody.CMDMyBaseActivityListRequest.newBuilder();
            reqBuilder.setUid(uid);
            if (lastIndex != null) {
                reqBuilder.setLastIndex(lastIndex);
            }
            send(reqBuilder.build().toByteString(), BasePBPackageStub.Command.cmd_fetch_my_base_activity_list,responseListener);
        }
    }


    /**
     * 请求办公室订单详情
     * @param applyId
     * @param responseListener
     */
    public static void requestForOfficeOrderDetail(String applyId, BaseHttpResponseListener responseListener) {
        // No signed-in check here: the request carries only the apply id, set exactly as given.
        MeBody.CMDBaseStationApplyOrderDetailRequest req = MeBody.CMDBaseStationApplyOrderDetailRequest.newBuilder()
                .setApplyId(applyId).build();
        send(req.toByteString(), BasePBPackageStub.Command.cmd_fetch_my_station_apply_order_detail,responseListener);
    }

    /**
     * 获取会议室订单的详情
     * @param responseListener
     */
    public static void requestForRoomOrderDetail(String applyId, BaseHttpResponseListener responseListener) {
        MeBody.CMDBaseRoomApplyOrderDetailRequest req = MeBody.CMDBaseRoomApplyOrderDetailRequest.newBuilder()
                .setApplyId(applyId).build();
        send(req.toByteString(),BasePBPackageStub.Command.cmd_fetch_my_room_apply_order_detail,responseListener);
    }

    /**
     * 请求我的基站审批数量
     * @param responseListener
     */
    public static void requestMyBaseStationApproveCount(BaseHttpResponseListener responseListener) {
        // Sends only the current uid, and is skipped when no user info is cached.
        if (UserCookie.getInstance().getUserInfo() != null) {
            MeBody.CMDMyBaseStationApproveCountRequest req = MeBody.CMDMyBaseStationApproveCountRequest.newBuilder()
                    .setUid(String.valueOf(UserCookie.getInstance()
                            .getUserInfo().getUid())).build();
            send(req.toByteString(), BasePBPackageStub.Command.cmd_fetch_my_base_station_approve_count,responseListener);
        }
    }



    public static void editUserInfo(String sex, String name, String birthday,
                                    String mobile, String intro, String provinceId, String cityId, String districtId,
                                    BaseHttpResponseListener responseListener) {
        // Builds form parameters for the edit endpoint; each null argument is left out of the
        // request, so callers pass null for any field they do not want sent.
        RequestParam param = new RequestParam();
        if (UserCookie.getInstance().getUserInfo() != null) {
            param.put("userId",String.valueOf(UserCookie.getInstance()
                    .getUserInfo().getUid()));
            if (name != null) {
                param.put("fullname", name);
            }
            if (mobile != null) {
                param.put("mobile", mobile);
            }
            if (sex != null) {
                param.put("sex", sex);
            }
            if (birthday != null) {
                param.put("birth", birthday);
            }
            if (intro != null) {
                param.put("intro", intro);
            }
            // The area is sent only as a complete triple; if any one of the three ids is null, all
            // three are omitted.
            if (provinceId != null && cityId != null && districtId != null) {
                param.put("province", provinceId);
                param.put("city", cityId);
                param.put("district", districtId);
            }

            // The form post sits inside the user-info guard, so nothing is sent and the listener
            // is not called when no user is cached.
            post(EDIT_MY_INFO_URL, param, responseListener,
                    MyApplication.getApp(), null);
        }
    }


    public static void changeAvatar(File avatarFile,
                                    BaseHttpResponseListener responseListener) {
        String fileBase64 = null;
        try {
            // Reads the whole file into one Base64 string; an IOException is only printed, leaving
            // fileBase64 null.
            fileBase64 = Base64
                    .encodeFromFile(avatarFile.getAbsolutePath());

        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the file could not be encoded, a short toast is shown on the application context
        // and no request is made, so the listener is not called.
        if (fileBase64 == null) {
            Toast.makeText(MyApplication.getApp(), "读取图片错误", Toast.LENGTH_SHORT)
                    .show();
        } else {
            RequestParam param = new RequestParam();
            param.put("faceBig", fileBase64);
            // This takes getUserId() directly, with no check for cached user info as the other
            // user-bound calls have.
            param.put("userId", String.valueOf(UserCookie.getInstance().getUserId()));
            post(CHANGE_AVATAR, param, responseListener,
                    MyApplication.getApp(), null);
        }
    }

    /**
     * 检查应用程序升级
     * @param context
     * @param responseListener
     */
    public static void requestUpdateApp(Context context, BaseHttpResponseListener responseListener) {
        // The update check is a GET whose query carries fixed system and app values.
        RequestParam params = new RequestParam();
        params.put("system","android");
        params.put("app","ckb" );
        get(APP_UPDATE_URL, params, responseListener, MyApplication.getApp(), null);
    }


}
