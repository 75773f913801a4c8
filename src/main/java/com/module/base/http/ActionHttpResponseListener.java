/*
 * Turns the raw bytes from a protobuf POST into either a success callback carrying the package's
 * ext data, or a failure. onSuccess decodes the frame with BasePBFrameUtils and checks its status,
 * while onErrorResponse handles transport errors from Volley. Every failure goes through the same
 * switch: when isProcessFailureInfo is true the message reaches onReturnFailure, otherwise it is
 * shown as a short Toast.
 */
package com.module.base.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.alanyan.http.BaseHttpResponseListener;
import com.android.volley.VolleyError;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.module.utils.BasePBFrameUtils;
import com.pb.base.BasePBPackageStub;

/**
 * 俱乐部请求监听器，适用于顺利返回的类型都是pb格式的，详细是什么对象的场景
 */
public abstract class ActionHttpResponseListener implements
        BaseHttpResponseListener {

    /**
     * 网络请求成功后回调
     *
     * @param extData
     */
    protected abstract void onReturnSuccess(ByteString extData);

    /**
     * No-op by default; it is only reached when isProcessFailureInfo returns true.
     */
    protected void onReturnFailure(String errorMsg) {

    }

    /**
     * 成功请求后，是否将失败信息也处理一次。
     *
     * @return true,处理失败信息。false,忽略失败信息
     */
    protected boolean isProcessFailureInfo() {
        // Default false: every failure path shows a short Toast on the application context and
        // onReturnFailure is not called; override to return true to receive the failure text
        // instead.
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(byte[] responseBody) {
        // A null body and an undecodable frame (decodeBasePBFrame returning null) both end in the
        // generic failure message.
        if (responseBody == null) {
            if (isProcessFailureInfo()) {
                onReturnFailure("请求失败");
            } else {
                Toast.makeText(MyApplication.getApp(), "请求失败",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            BasePBPackageStub.Package pkg = BasePBFrameUtils.decodeBasePBFrame(responseBody);
            if (pkg == null) {
                if (isProcessFailureInfo()) {
                    onReturnFailure("请求失败");
                } else {
                    Toast.makeText(MyApplication.getApp(), "请求失败",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // 状态码为0时，将命令的详细信息作为失败信息处理
                if (pkg.getStatus().getNumber() == 0) {
                    if (TextUtils.isEmpty(pkg.getPackageCommand().getDetail())) {
                        if (isProcessFailureInfo()) {
                            onReturnFailure("请求失败");
                        } else {
                            Toast.makeText(MyApplication.getApp(), "请求失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (isProcessFailureInfo()) {
                            onReturnFailure(pkg.getPackageCommand().getDetail());
                        } else {
                            Toast.makeText(MyApplication.getApp(),
                                    pkg.getPackageCommand().getDetail(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Any non-zero status counts as success; the ext data bytes are passed on
                    // undecoded for the subclass to parse.
                    if (pkg.getPackageExtData() != null) {
                        onReturnSuccess(pkg.getPackageExtData());
                    } else {
                        if (isProcessFailureInfo()) {
                            onReturnFailure("请求失败");
                        } else {
                            Toast.makeText(MyApplication.getApp(), "请求失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley errors are not inspected, so the generic message is used and the error object is
        // ignored.
        if (isProcessFailureInfo()) {
            onReturnFailure("请求失败");
        } else {
            Toast.makeText(MyApplication.getApp(), "请求失败",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
