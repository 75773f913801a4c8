/*
 * Builds requests for the service-store API (categories, products, prices, payment quotes, orders,
 * refunds) and posts them to one endpoint. Each public method fills a protobuf request, often with
 * the user ID or store UUID held by `UserCookie`, and serializes it. It then passes the bytes with
 * a command to `send`, which wraps them in an OService frame and posts it. The listener receives
 * the raw reply bytes, which `ServiceHttpResponseHandler` or `SuperServiceHttpResponseHandler` can
 * decode. Methods that read the stored store UUID send nothing when it is empty, and their
 * listener is then never called.
 */
package com.module.service.http;

import android.text.TextUtils;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.module.UserCookie;
import com.module.service.utils.ServicePBFrameUtils;
import com.pb.oservice.OServiceCustBody;
import com.pb.oservice.OServiceStub;

/**
 * 此类用于管理服务网络请求
 */
public class ServiceHttpClient extends BaseHttpClient {


    /**
     * Every request from this class goes to this one URL; the command inside the frame tells the
     * server which operation is meant.
     */
    public static String SERVICE_PB_BASE_URL = "http://service.vendor.example/oservice/api/cmd";

    /**
     * The command chosen here must match the request type in `req`, because the frame only carries
     * opaque bytes plus the command.
     */
    public static void send(ByteString req, OServiceStub.OServiceFrame.Cmd cmd, BaseHttpResponseListener responseListener) {
        // `ServicePBFrameUtils` builds the envelope, so all request methods share one frame
        // format.
        OServiceStub.OServiceFrame frame = ServicePBFrameUtils.encodeServicePBFrame(req, cmd);
        post(SERVICE_PB_BASE_URL, frame.toByteArray(), "application/octet-stream", responseListener, MyApplication.getApp(), null);
    }

    /**
     * @param handler http response
     */
    public static void getServiceCategory(BaseHttpResponseListener handler) {
        // The category request has no fields set, so the command alone selects the operation.
        OServiceCustBody.CtgyListReq req = OServiceCustBody.CtgyListReq.newBuilder().build();
        send(req.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_CtgyList, handler);
    }

    /**
     * 检索服务子项目，不分页，全部列出
     *
     * @param ctgyId
     * @param handler
     */
    public static void getProductList(long ctgyId, BaseHttpResponseListener handler) {
        // Product lists are scoped to a store; without a stored store UUID there is nothing to ask
        // for, so the request is skipped.
        if (!TextUtils.isEmpty(UserCookie.getInstance().getServiceStoreUuid())) {
            OServiceCustBody.ProdListReq.Builder builder = OServiceCustBody.ProdListReq.newBuilder();
            builder.setCtgyId(ctgyId);
            // Tag "0" together with the category ID asks for all ordinary products of that
            // category, with no paging.
            builder.setProdTag("0");
            builder.setStoreUUId(UserCookie.getInstance().getServiceStoreUuid());
            OServiceCustBody.ProdListReq req = builder.build();
            send(req.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_ProdList, handler);
        }
    }


    /**
     * Unlike `getProductList`, no category ID is set, so the hot list is filtered only by store
     * and by tag "1".
     */
    public static void getHotProductList(BaseHttpResponseListener handler) {

        if (!TextUtils.isEmpty(UserCookie.getInstance().getServiceStoreUuid())) {
            OServiceCustBody.ProdListReq.Builder builder = OServiceCustBody.ProdListReq.newBuilder();
            // 产品标签: 0 普通; 1 热门
            builder.setProdTag("1");
            builder.setStoreUUId(UserCookie.getInstance().getServiceStoreUuid());
            OServiceCustBody.ProdListReq req = builder.build();
            send(req.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_ProdList, handler);
        }
    }


    /**
     * @param productUuid
     * @param handler
     */
    public static void getProductDetail(String productUuid, BaseHttpResponseListener handler) {
        // The product UUID is sent in the request's `seq` field.
        OServiceCustBody.ProdDetailReq req = OServiceCustBody.ProdDetailReq.newBuilder().setSeq(productUuid).build();
        send(req.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_ProdDetail, handler);
    }

    /**
     * condUuid oserviceProdUuid regionId
     *
     * @param productUuid
     * @param regionId
     * @param handler
     */
    public static void requestForConditionInfo(String productUuid, String condUuId, long regionId, BaseHttpResponseListener handler) {
        // The price is looked up for a product under one chosen condition UUID and region.
        OServiceCustBody.ProdPriceReq req = OServiceCustBody.ProdPriceReq.newBuilder().setUuId(productUuid).setRegionId(regionId).setCondUUId(condUuId).build();
        send(req.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_ProdPrice, handler);
    }


    /**
     * 用于计算指定店铺的服务商品支付金额
     *
     * @param conditionUuid 选择规格时生成的UUID
     * @param productUuId   商品的UUID
     * @param storeUuid     店铺的UUID
     * @param regionId      停车场区域
     * @param handler       http response
     */
    public static void getPayInfoForStore(String conditionUuid, String productUuId, String storeUuid, long regionId, BaseHttpResponseListener handler) {
        // The quote always covers exactly one unit of the product, bought from the store passed
        // in; this method does not check for an empty store UUID.
        OServiceCustBody.CartIn cartIn = OServiceCustBody.CartIn.newBuilder().setCartNum(1).setConditionUUIds(conditionUuid)
                .setProdUUId(productUuId).setRegionId(regionId).setStoreUUId(storeUuid).build();
        // The cart entry is wrapped with the current user ID so the server can price it for that
        // user.
        OServiceCustBody.BuyToPayReq buyToPayReq = OServiceCustBody.BuyToPayReq.newBuilder().setUserId(UserCookie.getInstance().getUserId()).setCartIn(cartIn).build();
        send(buyToPayReq.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_BuyToPay, handler);
    }


    /**
     * 用于计算我的服务商品支付金额
     *
     * @param productUuId   商品的UUID
     * @param conditionUuid 选择规格时生成的UUID
     * @param regionId      停车场区域
     * @param handler       http response
     */
    public static void getPayInfo(String conditionUuid, String productUuId, long regionId, BaseHttpResponseListener handler) {
        // Same quote as `getPayInfoForStore`, but the store comes from `UserCookie` and is
        // required to be non-empty.
        if (!TextUtils.isEmpty(UserCookie.getInstance().getServiceStoreUuid())) {
            OServiceCustBody.CartIn cartIn = OServiceCustBody.CartIn.newBuilder().setCartNum(1).setConditionUUIds(conditionUuid)
                    .setProdUUId(productUuId).setRegionId(regionId).setStoreUUId(UserCookie.getInstance().getServiceStoreUuid()).build();
            OServiceCustBody.BuyToPayReq buyToPayReq = OServiceCustBody.BuyToPayReq.newBuilder().setUserId(UserCookie.getInstance().getUserId()).setCartIn(cartIn).build();
            send(buyToPayReq.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_BuyToPay, handler);
        }
    }


    /**
     * 提交订单(生成订单)
     *
     * @param cart          选择规格时生成的关联类
     * @param payType       支付类型
     * @param cardIds       代金券IDS
     * @param walletNum     钱包扣款金额
     * @param ifBill
     * @param billTitle
     * @param billContent
     * @param remark
     * @param handler
     */
    public static void submitOrder(OServiceCustBody.Cart cart, String payType, String cardIds, double walletNum, String ifBill, String billTitle, String billContent, String remark, BaseHttpResponseListener handler) {
        // One cart is added to the order. The wallet amount is narrowed from double to float,
        // which keeps about seven significant digits; for example, 12.345678901 is sent as about
        // 12.345679.
        OServiceCustBody.SaveOrderReq saveOrderReq = OServiceCustBody.SaveOrderReq.newBuilder().addCartList(cart).setUserId(UserCookie.getInstance().getUserId())
                .setPayType(payType).setCardIds(cardIds).setWalletAmount((float) walletNum).setIfBill(ifBill).setBillTitle(billTitle).setBillContent(billContent).setRemark(remark).build();
        send(saveOrderReq.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_SaveOrder, handler);
    }

    /**
     * 支付已有的订单
     *
     * @param orderUuId 订单UUID
     * @param payType   支付类型
     * @param cardIds   优惠券ID拼接的字段
     * @param walletNum 钱包扣款
     * @param handler
     */
    public static void submitOrderFromOrder(String orderUuId, String payType, String cardIds, float walletNum, BaseHttpResponseListener handler) {
        // Pays an order that already exists, identified by its UUID; here the wallet amount is
        // already a float, so it is not narrowed.
        OServiceCustBody.PayMyOrderReq payMyOrderReq = OServiceCustBody.PayMyOrderReq.newBuilder().setUuId(orderUuId).setPayType(payType)
                .setCardIds(cardIds).setWalletAmount(walletNum).setUserId(UserCookie.getInstance().getUserId()).build();
        send(payMyOrderReq.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_PayMyOrder, handler);
    }

    /**
     * 获取服务订单列表，每次20条，从 orderId 之后开始
     */
    public static void requestForMyServiceOrder(long orderId, BaseHttpResponseListener handler) {
        // Paging works by cursor: `orderId` is sent as the last ID already seen, and at most 20
        // orders come back after it.
        OServiceCustBody.MyOrderReq req = OServiceCustBody.MyOrderReq.newBuilder().setLimit(20).setLastId(orderId).setUserId(UserCookie.getInstance().getUserId()).build();
        send(req.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_MyOrder, handler);
    }


    /**
     * 获取订单详情
     */
    public static void requestForOrderDetail(String uuId, BaseHttpResponseListener handler) {
        OServiceCustBody.ViewOrderReq req = OServiceCustBody.ViewOrderReq.newBuilder().setOrderUUId(uuId).build();
        send(req.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_ViewOrder, handler);
    }

    /**
     * 确认订单
     */
    public static void confirmOrder(String uuId, BaseHttpResponseListener handler) {
        // Confirmation carries both the user ID and the order UUID.
        OServiceCustBody.ConfirmOrderReq req = OServiceCustBody.ConfirmOrderReq.newBuilder().setUserId(UserCookie.getInstance().getUserId()).setUuId(uuId).build();
        send(req.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_ConfirmOrder, handler);
    }

    /***
     * 退款
     *
     * @param uuId
     * @param handler
     */
    public static void refund(String uuId, BaseHttpResponseListener handler) {
        // Only asks for a refund of the given order; the reply is delivered to the listener and
        // not checked here.
        OServiceCustBody.RefundApplyReq req = OServiceCustBody.RefundApplyReq.newBuilder().setUuId(uuId).setUserId(UserCookie.getInstance().getUserId()).build();
        send(req.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_RefundApply, handler);
    }


    public static void orderToPay(String orderUuid, BaseHttpResponseListener handler) {
        // Requests payment data for one of the user's existing orders, identified by its UUID.
        OServiceCustBody.MyOrderToPayReq req = OServiceCustBody.MyOrderToPayReq.newBuilder().setUserId(UserCookie.getInstance().getUserId()).setUuId(orderUuid).build();
        send(req.toByteString(), OServiceStub.OServiceFrame.Cmd.Cmd_MyOrderToPay, handler);
    }

}
