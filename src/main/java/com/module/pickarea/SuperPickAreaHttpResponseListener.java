/*
 * Turns a raw protobuf HTTP response into a typed message for subclasses. onSuccess unwraps the
 * StoreFrame, checks its status, parses the body by reflection into the class given to the
 * constructor, and reads that message's error code. An error code of "1" goes to onReturnSuccess.
 * Any other outcome goes to onReturnFailure if isProcessFailureInfo is overridden to return true,
 * and otherwise to a toast.
 */
package com.module.pickarea;

import android.text.TextUtils;
import android.widget.Toast;

import com.alanyan.http.BaseHttpResponseListener;
import com.android.volley.VolleyError;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.pb.oshop.OStoreFrame;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SuperPickAreaHttpResponseListener implements BaseHttpResponseListener {
    /**
     * Expected to be a protobuf message class with a static parseFrom(ByteString), plus
     * getErrorCode and getErrorMessage methods that return String.
     */
    private Class<?> clazz;

    public <T> SuperPickAreaHttpResponseListener(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Returns null if parseFrom is missing or throws, which onSuccess treats as a failed request.
     */
    private Object parseResponseToSubObj(ByteString bodyByteStr) {
        Object result = null;
        try {
            Method method = clazz.getMethod("parseFrom", ByteString.class);
            try {
                result = method.invoke(null, bodyByteStr);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(byte[] response) {
        // Four early exits all report the same generic failure: no response bytes, an undecodable
        // frame, a status other than code_200, or a body that cannot be parsed as clazz.
        if (response == null) {
            if (isProcessFailureInfo()) {
                onReturnFailure("请求失败");
            } else {
                Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        OStoreFrame.StoreFrame pbFrame = PickAreaPBFrameUtils.decodeMallPBFrame(response);
        if (pbFrame == null) {
            if (isProcessFailureInfo()) {
                onReturnFailure("请求失败");
            } else {
                Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (pbFrame.getResponseStatus() != OStoreFrame.StoreFrame.Status.code_200) {
            if (isProcessFailureInfo()) {
                onReturnFailure("请求失败");
            } else {
                Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        final Object bodyObj = parseResponseToSubObj(pbFrame.getBody());
        if (bodyObj == null) {
            if (isProcessFailureInfo()) {
                onReturnFailure("请求失败");
            } else {
                Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // These stay empty if the reflection fails, so a message without getErrorCode never counts
        // as success.
        String errorCode = "";
        String errorMessage = "";
        try {
            Method method = bodyObj.getClass().getMethod("getErrorCode");
            errorCode = (String) method.invoke(bodyObj);
            method = bodyObj.getClass().getMethod("getErrorMessage");
            errorMessage = (String) method.invoke(bodyObj);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Only the exact string "1" counts as success. The body is then parsed a second time
        // rather than reusing bodyObj.
        if ("1".equals(errorCode)) {
            onReturnSuccess(parseResponseToSubObj(pbFrame.getBody()));
        } else {
            if (isProcessFailureInfo()) {
                // Uses the server's message when it is present, otherwise the generic text.
                onReturnFailure(TextUtils.isEmpty(errorMessage) ? "请求失败" : errorMessage);
            } else if (TextUtils.isEmpty(errorMessage)) {
                Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getApp(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Subclasses return true to receive failures in onReturnFailure instead of a toast.
     */
    protected boolean isProcessFailureInfo() {
        return false;
    }

    protected void onReturnFailure(String msg) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Transport errors follow the same routing as failed responses.
        if (isProcessFailureInfo()) {
            onReturnFailure("请求失败");
        } else {
            Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the parsed message as an Object; the subclass casts it to the class it passed to
     * the constructor.
     */
    protected abstract void onReturnSuccess(Object obj);
}
