/*
 * Fetches store lists from the SaaS store endpoint. `getStoreList` builds a fetch-store request
 * and passes its bytes with a command to `send`. `send` wraps them in a SaaS frame through
 * `SaasPBFrameUtils` and posts it as an octet stream to a single URL, and the listener gets the
 * raw reply.
 */
package com.module.service.http;

import com.alanyan.http.BaseHttpClient;
import com.alanyan.http.BaseHttpResponseListener;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.pb.saas.SaasStub;
import com.pb.saas.SaasStubFrame;

public class StoreIdHttpClient extends BaseHttpClient {

    public static String STORE_PB_BASE_URL = "http://open.vendor.example/saas/api/store/cmd";

    /**
     * Every store request shares this path, so the command must match the request type in `req`.
     */
    public static void send(ByteString req, SaasStubFrame.SaasFrame.Cmd cmd, BaseHttpResponseListener responseListener) {
        SaasStubFrame.SaasFrame frame = SaasPBFrameUtils.encodeSaasPBFrame(req, cmd);
        post(STORE_PB_BASE_URL, frame.toByteArray(), "application/octet-stream",
                responseListener, MyApplication.getApp(), null);
    }

    /**
     * @param handler http response
     */
    public static void getStoreList(long baseId, BaseHttpResponseListener handler) {
        // `baseId` is sent as the association ID with association type `BASE`, so the stores are
        // looked up by that base.
        SaasStub.CMDFetchStoreRequest req = SaasStub.CMDFetchStoreRequest.newBuilder().setAssnId(baseId).setAssnType(SaasStub.AssnType.BASE).build();
        send(req.toByteString(), SaasStubFrame.SaasFrame.Cmd.cmd_fetch_store_list, handler);
    }

}
