/*
 * Builds protobuf requests for the home screens and posts them all to one fixed endpoint. Each
 * public method fills a request builder from its arguments and from stored session state, namely
 * UserCookie's user or BasicInfoCookie's current city. It then serializes the builder and hands
 * the bytes with a command constant to send, which wraps them in a base frame and posts them as
 * binary data. Results arrive only through the given listener. Methods that need a stored user
 * send nothing when it is missing, so the listener is then never called.
 */
package com.module.home.http;

import android.text.TextUtils;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.module.BasicInfoCookie;
import com.module.UserCookie;
import com.module.utils.BasePBFrameUtils;
import com.pb.base.BaseCMDActivityStub;
import com.pb.base.BaseCMDStub;
import com.pb.base.BasePBPackageStub;

public class HomeHttpClient extends BaseHttpClient{

    /**
     * Every request goes to this single URL; the command placed in the frame, not the path, tells
     * requests apart.
     */
    public static final String PB_BASE_URL = "https://cmd.example/api/base/cmd";

    public static void send(ByteString body, BasePBPackageStub.Command cmd,
                             BaseHttpResponseListener responseListener) {
        // The frame combines the serialized message with cmd, so callers pass only the body bytes.
        byte[] data = BasePBFrameUtils.encodeBasePBFrame(body, cmd).toByteArray();
        // Uses the application context, so callers need not supply one.
        post(PB_BASE_URL, data, "application/octet-stream", responseListener,
                MyApplication.getApp(), null);
    }

    /**
     * 请求会议列表数据
     *
     * @param baseId 会议室基站ID
     */
    public static void requestForBoardRoomList(String baseId, String lastIndex, BaseHttpResponseListener responseListener) {
        BaseCMDStub.CMDBaseRoomListRequest.Builder builder = BaseCMDStub.CMDBaseRoomListRequest.newBuilder();
        builder.setBaseId(baseId);
        // A null lastIndex leaves the field unset, which the room list screen uses when
        // refreshing; loading more passes the index returned by the previous response.
        if (lastIndex != null) {
            builder.setLastIndex(lastIndex);
        }
        send(builder.build().toByteString(),
                BasePBPackageStub.Command.cmd_fetch_base_room_list, responseListener);
    }

    /**
     * 查询会议室详情
     *
     * @param roomId 会议室id
     */
    public static void requestForBoardRoomInfo(String roomId, BaseHttpResponseListener responseListener) {
        // Both the stored user and its account must exist, since the account is sent as userName;
        // otherwise nothing is sent.
        if (UserCookie.getInstance().getUserInfo() != null
                && UserCookie.getInstance().getUserInfo().getAc() != null) {
            BaseCMDStub.CMDBaseRoomInfoRequest request = BaseCMDStub.CMDBaseRoomInfoRequest.newBuilder()
                    .setRoomId(roomId).setUserName(UserCookie.getInstance().getUserInfo().getAc()).build();
            send(request.toByteString(),
                    BasePBPackageStub.Command.cmd_fetch_base_room_info, responseListener);
        }
    }

    /**
     * 查询是否可以预订会议室
     */
    public static void requestForJudgeReserve(BaseHttpResponseListener responseListener) {
        // Without a stored user and its account nothing is sent and responseListener is never
        // called.
        if (UserCookie.getInstance().getUserInfo() != null
                && UserCookie.getInstance().getUserInfo().getAc() != null) {
            BaseCMDStub.CMDBaseIsReserveRequest request = BaseCMDStub.CMDBaseIsReserveRequest.newBuilder().setUserName(UserCookie.getInstance().getUserInfo().getAc()).build();
            send(request.toByteString(),
                    BasePBPackageStub.Command.cmd_fetch_base_is_reserve, responseListener);
        }
    }

    /**
     * 预定会议室
     */
    public static void submitRoomOrder(String roomId,
                                       String useDate,
                                       String useBeginTime,
                                       String useEndTime,
                                       String applyRemark,
                                       BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            // All five string arguments are copied into the request unchanged; no format is
            // checked here for the date or the times.
            BaseCMDStub.CMDBaseRoomApplyRequest request = BaseCMDStub.CMDBaseRoomApplyRequest.newBuilder()
                    .setRoomId(roomId)
                    .setUseDate(useDate)
                    .setUseBeginTime(useBeginTime)
                    .setUseEndTime(useEndTime)
                    .setApplyRemark(applyRemark)
                    .setUserName(UserCookie.getInstance().getUserInfo().getAc()).build();
            send(request.toByteString(),
                    BasePBPackageStub.Command.cmd_fetch_base_room_apply, responseListener);
        }
    }

    /**
     * 请求会议室预定支付
     *
     * @param applyId 预定id
     */
    public static void requestForRoomPay(String applyId, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BaseCMDStub.CMDBaseRoomApplyPayRequest request =
                    BaseCMDStub.CMDBaseRoomApplyPayRequest.newBuilder()
                            .setApplyId(applyId)
                            .setUserName(UserCookie.getInstance().getUserInfo().getAc()).build();
            send(request.toByteString(),
                    BasePBPackageStub.Command.cmd_fetch_base_room_apply_pay, responseListener);
        }
    }

    /**
     * 请求首页广告数据
     */
    public static void requestHomePageAdvert(BaseHttpResponseListener responseListener) {
        // The advert methods differ only in the position they send: this one sends "4", the two
        // below both send "5".
        BaseCMDStub.CMDAdvertImageRequest request =
                BaseCMDStub.CMDAdvertImageRequest.newBuilder().setAdvertPosition("4").build();
        send(request.toByteString(),
                BasePBPackageStub.Command.cmd_fetch_advert_info, responseListener);
    }

    /**
     * 请求服务页广告数据
     */
    public static void requestServicePageAdvert(BaseHttpResponseListener responseListener) {
        BaseCMDStub.CMDAdvertImageRequest request =
                BaseCMDStub.CMDAdvertImageRequest.newBuilder().setAdvertPosition("5").build();
        send(request.toByteString(),
                BasePBPackageStub.Command.cmd_fetch_advert_info, responseListener);
    }

    /**
     * 请求服务广告数据
     */
    public static void requestServiceAdvert(BaseHttpResponseListener responseListener) {
        // Sends exactly the same request as requestServicePageAdvert.
        BaseCMDStub.CMDAdvertImageRequest request =
                BaseCMDStub.CMDAdvertImageRequest.newBuilder().setAdvertPosition("5").build();
        send(request.toByteString(),
                BasePBPackageStub.Command.cmd_fetch_advert_info, responseListener);
    }

    /**
     * 首页活动列表接口, 按当前城市筛选
     */
    public static void requestForHomePageActivity(String lastIndex,
                                                  Integer pageSize,
                                                  BaseHttpResponseListener responseListener) {
        BaseCMDStub.CMDCkbActivityRequest.Builder builder = BaseCMDStub.CMDCkbActivityRequest.newBuilder();
        // The city name comes from BasicInfoCookie rather than a parameter, and is left out when
        // no current city is stored or its name is empty, so the request then carries no city
        // name.
        if (BasicInfoCookie.getInstance().getCurrentCity() != null &&
                !TextUtils.isEmpty(BasicInfoCookie.getInstance().getCurrentCity().getCityName())) {
            builder.setCityName(BasicInfoCookie.getInstance().getCurrentCity().getCityName());
        }
        // pageSize and lastIndex are each set only when non-null; passing both as null builds a
        // request with neither field set.
        if (pageSize != null) {
            builder.setPageSize(pageSize);
        }
        if (lastIndex != null) {
            builder.setLastIndex(lastIndex);
        }
        send(builder.build().toByteString(),
                BasePBPackageStub.Command.cmd_fetch_ckb_activity_list, responseListener);
    }

    /**
     * 活动列表接口
     *
     * @param cityName 城市名称
     */
    public static void requestForHomeActionList(String cityName,
                                                String activityStatus,
                                                BaseHttpResponseListener responseListener) {
        // Uses the request type from BaseCMDActivityStub and the _new command, unlike
        // requestForHomePageActivity, and takes the city as an argument instead of reading the
        // stored one.
        BaseCMDActivityStub.CMDCkbActivityRequest.Builder builder = BaseCMDActivityStub.CMDCkbActivityRequest.newBuilder();
        if (cityName != null) {
            builder.setCityName(cityName);
        }
        builder.setActivityStatus(activityStatus);
        send(builder.build().toByteString(),
                BasePBPackageStub.Command.cmd_fetch_ckb_activity_list_new, responseListener);
    }

    /**
     * 请求城市基站列表
     *
     * @param citySearchParam 搜索字符串
     */
    public static void requestForChangeCityBase(String citySearchParam, BaseHttpResponseListener responseListener) {
        BaseCMDStub.CMDChangeCityBaseRequest.Builder builder = BaseCMDStub.CMDChangeCityBaseRequest.newBuilder();
        // A null search string sends an empty request, leaving the search parameter unset.
        if (citySearchParam != null) {
            builder.setCitySearchParam(citySearchParam);
        }
        send(builder.build().toByteString(),
                BasePBPackageStub.Command.cmd_fetch_change_city_base, responseListener);
    }

    /**
     * 请求预定基站
     *
     * @param baseId       基站ID
     * @param beginDate    基站使用开始时间
     * @param endDate      基站使用结束时间
     * @param stationStyle 基站种类
     * @param applyNum     预定数量
     */
    public static void requestForApplyBaseStation(String baseId,
                                                  String beginDate,
                                                  String endDate,
                                                  long stationStyle,
                                                  int applyNum,
                                                  BaseHttpResponseListener responseListener) {
        // Requires a stored user but sends getUserId() as uid, turned into text with
        // String.valueOf, instead of the account used by the room requests.
        if (UserCookie.getInstance().getUserInfo() != null) {
            BaseCMDStub.CMDBaseStationApplyRequest request =
                    BaseCMDStub.CMDBaseStationApplyRequest.newBuilder()
                            .setBaseId(baseId)
                            .setBeginDate(beginDate)
                            .setEndDate(endDate)
                            .setStationStyle(stationStyle)
                            .setApplyNum(applyNum)
                            .setUid(String.valueOf(UserCookie.getInstance().getUserId())).build();
            send(request.toByteString(),
                    BasePBPackageStub.Command.cmd_fetch_base_station_apply, responseListener);
        }
    }


    /**
     * 切换城市
     */
    public static void requestForSwitchCity(BaseHttpResponseListener responseListener) {
        // The request has no fields; the command alone selects the city switch data.
        BaseCMDStub.CMDSwitchCityRequest request = BaseCMDStub.CMDSwitchCityRequest.newBuilder().build();
        send(request.toByteString(),
                BasePBPackageStub.Command.cmd_fetch_switch_city, responseListener);
    }
}
