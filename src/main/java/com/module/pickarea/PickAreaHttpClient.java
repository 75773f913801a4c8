/*
 * Sends area-list requests to the mall endpoint. A request message is serialized, wrapped in a
 * StoreFrame with its command, and posted as raw protobuf bytes, and the given listener receives
 * the response.
 */
package com.module.pickarea;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.pb.oshop.OStoreFrame;
import com.pb.oshop.StoreBody;

public class PickAreaHttpClient extends BaseHttpClient {
    public static final String MALL_BASE_URL = "http://mall.example/api/storeMag/cmd";

    private static void send(ByteString body, OStoreFrame.StoreFrame.Cmd cmd, BaseHttpResponseListener listener) {
        OStoreFrame.StoreFrame pbFrame = PickAreaPBFrameUtils.encodeMallPBFrame(body, cmd);
        // The content type is application/octet-stream because the payload is the serialized frame
        // bytes.
        post(MALL_BASE_URL, pbFrame.toByteArray(), "application/octet-stream", listener, MyApplication.getApp(), null);
    }

    /**
     * 获取全国省市列表
     */
    public static void requestForAreaList(Long provinceId, Long cityId, BaseHttpResponseListener listener) {
        StoreBody.CMDFetchAreaDataRequest.Builder builder = StoreBody.CMDFetchAreaDataRequest.newBuilder();
        // A null id leaves its field unset on the builder.
        if (provinceId != null) {
            builder.setProvinceId(provinceId);
        }
        if (cityId != null) {
            builder.setProvinceId(cityId);
        }
        send(builder.build().toByteString(), OStoreFrame.StoreFrame.Cmd.cmd_fetch_area_data, listener);
    }
}
