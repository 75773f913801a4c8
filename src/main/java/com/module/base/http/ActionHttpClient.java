/*
 * Builds protobuf request messages for base, activity and membership calls and posts them all
 * through one shared endpoint. Each request method fills a generated BaseCMDStub builder, leaving
 * optional fields unset when the argument is null. It then hands the serialized bytes and a
 * BasePBPackageStub command to send. send wraps body and command into one package frame with
 * BasePBFrameUtils and posts it as an octet stream, so the server picks the operation by command,
 * not by URL. Calls that need a user read identity from the UserCookie singleton, and several of
 * them send nothing when no user info is present.
 */
package com.module.base.http;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.module.UserCookie;
import com.module.utils.BasePBFrameUtils;
import com.pb.base.BaseCMDStub;
import com.pb.base.BasePBPackageStub;

/**
 * 活动受注
 */
public class ActionHttpClient extends BaseHttpClient {

    /**
     * Single endpoint for every protobuf call in this class; the command inside the frame, not the
     * path, selects the operation.
     */
    public static final String PB_BASE_URL = "https://api.app.example/api/base/cmd";
    public static final String BASE_SHARE_URL = "http://m.app.example/#/base/detail/";
    public static final String BASE_ACTIVITY_SHARE_URL = "http://m.app.example/#/activity/detail/";

    /**
     * 发送PB请求
     *
     * @param body
     * @param command
     * @param responseListener
     */
    public static void send(ByteString body, BasePBPackageStub.Command command, BaseHttpResponseListener responseListener) {

        // The body and command are wrapped into one frame and posted as raw bytes under
        // application/octet-stream with the application context; the listener's onSuccess later
        // receives the raw response bytes to decode.
        post(ActionHttpClient.PB_BASE_URL, BasePBFrameUtils
                .encodeBasePBFrame(body, command).toByteArray(), "application/octet-stream", responseListener,
                MyApplication.getApp(), null);
    }

    /**
     * 拉取基地列表 参数 cityId，lastIndex
     *
     * @param responseListener
     */
    public static void requestBaseList(Long cityId, String lastIndex, BaseHttpResponseListener responseListener) {
        BaseCMDStub.CMDBaseListRequest.Builder builder = BaseCMDStub.CMDBaseListRequest.newBuilder();
        // Both filters are optional: a null argument leaves the protobuf field unset, so the
        // server sees the field's default instead of a value.
        if (cityId != null) {
            builder.setCityId(cityId);
        }

        if (lastIndex != null) {
            builder.setLastIndex(lastIndex);
        }
        BaseCMDStub.CMDBaseListRequest request = builder.build();
        send(request.toByteString(), BasePBPackageStub.Command.cmd_fetch_base_list,
                responseListener);
    }

    /**
     * 拉取城市列表
     *
     * @param responseListener
     */
    public static void requestBaseCity(BaseHttpResponseListener responseListener) {
        // The city request has no fields, so an empty message is sent and only the command
        // identifies the call.
        BaseCMDStub.CMDBaseCityRequest request = BaseCMDStub.CMDBaseCityRequest.newBuilder().build();
        send(request.toByteString(), BasePBPackageStub.Command.cmd_fetch_base_city,
                responseListener);
    }

    /**
     * 详情页
     *
     * @param responseListener
     */
    public static void requestBaseDetail(long baseId, BaseHttpResponseListener responseListener) {
        BaseCMDStub.CMDBaseDetailRequest.Builder builder = BaseCMDStub.CMDBaseDetailRequest.newBuilder();
        builder.setBaseId(baseId);
        BaseCMDStub.CMDBaseDetailRequest request = builder.build();
        send(request.toByteString(), BasePBPackageStub.Command.cmd_fetch_base_detail,
                responseListener);
    }

    /**
     * 活动详情页基地服务
     *
     * @param baseId
     * @param lastIndex
     * @param responseListener
     */
    public static void requestBaseServe(long baseId, String lastIndex,
                                        BaseHttpResponseListener responseListener) {
        BaseCMDStub.CMDBaseServeRequest.Builder builder = BaseCMDStub.CMDBaseServeRequest.newBuilder();
        builder.setBaseId(baseId);
        // Page size is fixed at 10 per call; with lastIndex null the field stays unset, otherwise
        // the given value is sent along.
        builder.setPageSize(10);
        if (lastIndex != null) {
            builder.setLastIndex(lastIndex);
        }
        BaseCMDStub.CMDBaseServeRequest request = builder.build();
        send(request.toByteString(), BasePBPackageStub.Command.cmd_fetch_base_serve,
                responseListener);

    }

    /**
     * 获取活动列表
     *
     * @param baseId
     * @param lastIndex
     * @param responseListener
     */
    public static void requestBaseActivity(long baseId, String lastIndex,
                                           BaseHttpResponseListener responseListener) {
        BaseCMDStub.CMDBaseActivityRequest.Builder builder = BaseCMDStub.CMDBaseActivityRequest.newBuilder();
        builder.setBaseId(baseId);
        // Same paging shape as requestBaseServe: a fixed page size of 10 and an optional
        // lastIndex.
        builder.setPageSize(10);
        if (lastIndex != null) {
            builder.setLastIndex(lastIndex);
        }
        BaseCMDStub.CMDBaseActivityRequest request = builder.build();
        send(request.toByteString(), BasePBPackageStub.Command.cmd_fetch_base_activity,
                responseListener);
    }

    /**
     * 获取活动详情
     *
     * @param activityId
     * @param responseListener
     */
    public static void requestBaseActivityDetail(long activityId,
                                                 BaseHttpResponseListener responseListener) {
        // The uid comes from the UserCookie singleton at call time rather than from a parameter,
        // so the request carries whichever user is current when it is built.
        BaseCMDStub.CMDBaseActivityDetailRequest.Builder builder = BaseCMDStub.CMDBaseActivityDetailRequest
                .newBuilder().setActivityId(activityId).setUid(UserCookie.getInstance().getUserId());
        BaseCMDStub.CMDBaseActivityDetailRequest request = builder.build();
        send(request.toByteString(), BasePBPackageStub.Command.cmd_fetch_base_activity_detail,
                responseListener);

    }

    /**
     * 孵化器申请
     *
     * @param baseId
     * @param projectName
     * @param stationNum
     * @param linkMan
     * @param linkPhone
     * @param remark
     * @param responseListener
     */
    public static void requestBaseIncubation(long baseId, String projectName, int stationNum, String linkMan,
                                             String linkPhone, String remark, BaseHttpResponseListener responseListener) {
        BaseCMDStub.CMDBaseIncubationRequest.Builder builder = BaseCMDStub.CMDBaseIncubationRequest.newBuilder();
        // Only remark is optional; projectName, linkMan and linkPhone are set unconditionally, and
        // generated protobuf string setters throw NullPointerException on null, so callers must
        // pass non-null values.
        builder.setUid(UserCookie.getInstance().getUserId());
        builder.setBaseId(baseId);
        builder.setProjectName(projectName);
        builder.setStationNum(stationNum);
        builder.setLinkMan(linkMan);
        builder.setLinkPhone(linkPhone);
        if (remark != null) {
            builder.setRemark(remark);
        }
        BaseCMDStub.CMDBaseIncubationRequest request = builder.build();
        send(request.toByteString(), BasePBPackageStub.Command.cmd_fetch_base_incubation,
                responseListener);

    }

    /**
     * 活动报名列表接口
     *
     * @param lastIndex
     * @param activityId
     * @param responseListener
     */
    public static void requestSignupListRequest(String lastIndex, long activityId, BaseHttpResponseListener responseListener) {
        BaseCMDStub.CMDActivitySignupListRequest.Builder builder = BaseCMDStub.CMDActivitySignupListRequest.newBuilder();
        // Only activityId and an optional lastIndex are sent; unlike requestBaseServe and
        // requestBaseActivity, no page size is set.
        builder.setActivityId(activityId);
        if (lastIndex != null) {
            builder.setLastIndex(lastIndex);
        }
        send(builder.build().toByteString(), BasePBPackageStub.Command.cmd_fetch_activity_sign_up_list, responseListener);
    }

    /**
     * 判断是否为优创会员
     *
     * @param responseListener
     */
    public static void requestYcMemberRequest(BaseHttpResponseListener responseListener) {
        // Sends only when UserCookie holds user info; otherwise the method returns without a
        // request and the listener is never invoked, so callers get neither a success nor a
        // failure callback.
        if (UserCookie.getInstance().getUserInfo() != null) {
            BaseCMDStub.CMDIsYcMemberRequest.Builder builder = BaseCMDStub.CMDIsYcMemberRequest.newBuilder();
            builder.setUid(UserCookie.getInstance().getUserId());
            send(builder.build().toByteString(), BasePBPackageStub.Command.cmd_fetch_judge_yc_member, responseListener);
        }
    }

    /**
     * 活动报名接口
     */
    public static void requestForActivitySignUp(String activityId, String userName, String company, String position,
                                                BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BaseCMDStub.CMDActivitySignUpRequest.Builder builder = BaseCMDStub.CMDActivitySignUpRequest.newBuilder();
            builder.setActivityId(activityId);
            builder.setUserName(userName);
            builder.setCompany(company);
            // The mobile field is filled from the stored user info's getAc() value, not from a
            // parameter; activityId here is a String, unlike the long ids used by the other calls.
            builder.setMobile(UserCookie.getInstance().getUserInfo().getAc());
            builder.setPosition(position);
            send(builder.build().toByteString(), BasePBPackageStub.Command.cmd_fetch_activity_sign_up, responseListener);
        }
    }

    /**
     * 活动报名支付接口
     */
    public static void requestForActionSignUpPay(String signUpId, BaseHttpResponseListener responseListener) {
        // There is no login check here; the sign-up id alone is sent, and a null signUpId would
        // make the protobuf setter throw.
        BaseCMDStub.CMDActivitySignUpPayRequest.Builder builder = BaseCMDStub.CMDActivitySignUpPayRequest.newBuilder();
        builder.setSignUpId(signUpId);
        send(builder.build().toByteString(), BasePBPackageStub.Command.cmd_fetch_activity_sign_up_pay, responseListener);
    }

    /**
     * 申请加入优创接口
     */
    public static void requestForApplyYcMember(String userName, String position, long provinceId, long cityId, long industryId, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BaseCMDStub.CMDYcMemberApplyRequest.Builder builder = BaseCMDStub.CMDYcMemberApplyRequest.newBuilder();
            // This request takes the uid from getUserInfo().getUid(), whereas the other calls use
            // UserCookie.getUserId().
            builder.setUid(UserCookie.getInstance().getUserInfo().getUid());
            builder.setUserName(userName);
            builder.setPosition(position);
            builder.setProvince(provinceId);
            builder.setCity(cityId);
            builder.setIndustryId(industryId);
            send(builder.build().toByteString(), BasePBPackageStub.Command.cmd_fetch_yc_member_apply, responseListener);
        }
    }

    /**
     * 申请加入优创会员支付接口
     */
    public static void requestForPayYcMember(long applyId, String payPrice, String isBilling, String invoiceTitle, String invoiceAdd, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BaseCMDStub.CMDYcMemberPayRequest.Builder builder = BaseCMDStub.CMDYcMemberPayRequest.newBuilder();
            builder.setApplyId(applyId);
            // payPrice and isBilling are set unconditionally and must be non-null; the two invoice
            // fields are sent only when non-null, so callers may pass null for both.
            builder.setPayPrice(payPrice);
            builder.setIsBilling(isBilling);
            if (invoiceTitle != null) {
                builder.setInvoiceTitle(invoiceTitle);
            }
            if (invoiceAdd != null) {
                builder.setInvoiceAdd(invoiceAdd);
            }
            send(builder.build().toByteString(), BasePBPackageStub.Command.cmd_fetch_yc_member_pay, responseListener);
        }
    }

    /**
     * 会员续费接口
     */
    public static void requestForRenewYcMember(long memberId, String payPrice, String isBilling, String invoiceTitle, String
            invoiceAdd, BaseHttpResponseListener responseListener) {
        if (UserCookie.getInstance().getUserInfo() != null) {
            BaseCMDStub.CMDYcMemberRenewApplyRequest.Builder builder = BaseCMDStub.CMDYcMemberRenewApplyRequest.newBuilder();
            // This builds the same body as requestForPayYcMember but keyed by memberId instead of
            // applyId, and the uid is added last from UserCookie.getUserId().
            builder.setMemberId(memberId);
            builder.setPayPrice(payPrice);
            builder.setIsBilling(isBilling);
            if (invoiceTitle != null) {
                builder.setInvoiceTitle(invoiceTitle);
            }
            if (invoiceAdd != null) {
                builder.setInvoiceAdd(invoiceAdd);
            }
            builder.setUid(UserCookie.getInstance().getUserId());
            send(builder.build().toByteString(), BasePBPackageStub.Command.cmd_fetch_yc_member_renew_apply, responseListener);
        }
    }

    /**
     * 获取编码列表
     */
    public static void requestCodeList(String typeId, BaseHttpResponseListener responseListener) {
        BaseCMDStub.CMDCodeListRequest.Builder builder = BaseCMDStub.CMDCodeListRequest.newBuilder();
        // typeId is set unconditionally, so it must be non-null.
        builder.setTypeId(typeId);
        send(builder.build().toByteString(), BasePBPackageStub.Command.cmd_fetch_code_list, responseListener);
    }

    private static final String YC_MEMBER_DESC_URL = "http://m.app.example/#/unihub?appKey=ckbonline&eq=app";

    /**
     * Exposes the private YC_MEMBER_DESC_URL constant; no request is made.
     */
    public static String getYCMemberUrl() {
        return YC_MEMBER_DESC_URL;
    }

}
