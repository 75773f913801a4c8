/*
 * Turns a raw HTTP response into a typed protobuf body for a subclass. onSuccess decodes the
 * BBSFrame and parses its body by reflection through the static parseFrom(ByteString) of the class
 * given to the constructor. It then reads getErrorCode and getErrorMessage the same way, and an
 * error code of "1" goes to onReturnSuccess. Every other outcome passes through notifyError, which
 * either forwards the text to onReturnFailure or shows a toast.
 */
package com.module.group.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.alanyan.http.BaseHttpResponseListener;
import com.android.volley.VolleyError;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.pb.bbs.BbsFrame;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SuperGroupHttpResponseListener<T> implements BaseHttpResponseListener {

    /**
     * The cast to T in parseResponseToSubObj is unchecked, so the class given here must parse into
     * T.
     */
    private Class<?> clazz;

    public <T> SuperGroupHttpResponseListener(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Returns null when parseFrom is missing or inaccessible, or when it throws, which includes
     * malformed bytes.
     */
    private T parseResponseToSubObj(ByteString byteString) {
        T subObj = null;
        try {
            Method method = clazz.getMethod("parseFrom", ByteString.class);
            try {
                subObj = (T) method.invoke(null, byteString);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return subObj;
    }

    @Override
    public void onSuccess(byte[] responseBody) {
        // A null body, an unparsable frame or body, or a non-200 status all report the same generic
        // failure text.
        if (responseBody == null) {
            notifyError("请求失败");
        } else {
            BbsFrame.BBSFrame frame = GroupPBFrameUtils.decodeGroupPBFrame(responseBody);
            if (frame == null) {
                notifyError("请求失败");
            } else if (frame.getResponseStatus() != BbsFrame.BBSFrame.Status.code_200) {
                notifyError("请求失败");
            } else if (frame.getBody() == null) {
                notifyError("请求失败");
            } else {
                T body = parseResponseToSubObj(frame.getBody());
                if (body == null) {
                    notifyError("请求失败");
                    return;
                }
                // If getErrorCode is missing or fails, errorCode stays empty and the response is
                // handled as a failure; if getErrorMessage fails, the generic text is shown
                // instead.
                String errorCode = "";
                String errorMessage = "";
                try {
                    Method method = body.getClass().getMethod("getErrorCode");
                    errorCode = (String) method.invoke(body);
                    Method method2 = body.getClass().getMethod("getErrorMessage");
                    errorMessage = (String) method2.invoke(body);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Only the exact string "1" counts as success; for example "0" or "" sends
                // errorMessage to notifyError.
                if ("1".equals(errorCode)) {
                    onReturnSuccess(body);
                } else {
                    notifyError(errorMessage);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Transport errors take the same path as server errors, and a null message becomes the
        // generic text.
        notifyError(error.getMessage());
    }

    private void notifyError(String msg) {
        String error = TextUtils.isEmpty(msg) ? "请求失败" : msg;
        // Subclasses that override this check to return true get the text in onReturnFailure and
        // no toast; by default a short toast is shown.
        if (isProcessFailureInfo()) {
            onReturnFailure(error);
        } else {
            Toast.makeText(MyApplication.getApp(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    protected abstract void onReturnSuccess(T obj);

    protected void onReturnFailure(String errorInfo) {

    }

    protected boolean isProcessFailureInfo() {
        return false;
    }

}
