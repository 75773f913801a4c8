/*
 * Base listener that decodes OService reply frames and routes each outcome. `onSuccess` turns the
 * raw bytes into a frame and maps four cases to failure: a null body, a frame that can't be
 * decoded, a fail status and a missing frame body. Any other frame's body goes to the subclass
 * through `onReturnSuccess`. Failures, including network errors, are shown as a toast unless the
 * subclass overrides `isProcessFailureInfo` to return true; the message then goes to
 * `onReturnFailure`.
 */
package com.module.service.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.alanyan.http.BaseHttpResponseListener;
import com.android.volley.VolleyError;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.module.service.utils.ServicePBFrameUtils;
import com.pb.oservice.OServiceStub;

public abstract class ServiceHttpResponseHandler implements BaseHttpResponseListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(byte[] responseBody) {
        // A null body counts as a failure with the generic message.
        if (responseBody == null) {
            if (isProcessFailureInfo()) {
                onReturnFailure("请求失败");
            } else {
                Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            // A null result means the bytes could not be decoded as a frame.
            OServiceStub.OServiceFrame frame = ServicePBFrameUtils.decodeServicePBFrame(responseBody);
            if (frame == null) {
                if (isProcessFailureInfo()) {
                    onReturnFailure("请求失败");
                } else {
                    Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
                }
            } else if (frame.getReturnStatus().getNumber() == OServiceStub.OServiceFrame.ReturnStatus.RETURN_FAIL_VALUE) {
                // When the server sends a fail status without a message, the generic text is used
                // instead.
                if (TextUtils.isEmpty(frame.getReturnMsg())) {
                    if (isProcessFailureInfo()) {
                        onReturnFailure("请求失败");
                    } else {
                        Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (isProcessFailureInfo()) {
                        onReturnFailure(frame.getReturnMsg());
                    } else {
                        Toast.makeText(MyApplication.getApp(), frame.getReturnMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (frame.getBody() == null) {
                // Here the subclass gets the frame's own message, which may be empty, while the
                // toast path shows the generic text.
                if (isProcessFailureInfo()) {
                    onReturnFailure(frame.getReturnMsg());
                } else {
                    Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The body is passed on still encoded; the subclass parses it into the message
                // type it expects.
                onReturnSuccess(frame.getBody());
            }
        }
    }

    protected void onReturnFailure(String errorInfo) {

    }

    /**
     * The default of false means failures are only toasted and `onReturnFailure` is never called;
     * a subclass returns true to handle them itself.
     */
    protected boolean isProcessFailureInfo() {
        return false;
    }

    @Override
    public void onFinish() {

    }

    /**
     * Transport errors reported by Volley take the same failure route as bad replies.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (isProcessFailureInfo()) {
            onReturnFailure("请求失败");
        } else {
            Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
        }
    }


    protected abstract void onReturnSuccess(ByteString byteString);


}
