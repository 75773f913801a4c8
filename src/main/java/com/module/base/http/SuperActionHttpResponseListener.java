/*
 * Decodes a protobuf response frame and parses its ext data into a typed message by reflection,
 * then decides success from that message's own error code. The constructor records the response
 * class, and parseResponseToSubObj calls that class's static parseFrom(ByteString). onSuccess then
 * reads getErrorCode and getErrorMessage from the result. Only an error code equal to "1" reaches
 * onReturnSuccess; every other outcome, including any reflection failure, is routed by
 * isProcessFailureInfo to onReturnFailure or a short Toast.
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SuperActionHttpResponseListener<T> implements BaseHttpResponseListener {
    /**
     * Response class given at construction; it must declare a public static parseFrom(ByteString),
     * as generated protobuf messages do, or every response parses to null.
     */
    private Class<?> clazz;

    public <T> SuperActionHttpResponseListener(Class<T> clz) {
        this.clazz = clz;
    }

    /**
     * 通过反射调用响应类的parseFrom方法解析数据
     */
    @SuppressWarnings("unchecked")
    private T parseResponseToSubObj(ByteString body) {
        // Any reflection failure, or a parseFrom exception wrapped in InvocationTargetException,
        // is printed and swallowed, leaving null; the cast to T is unchecked, so a mismatched
        // class only surfaces later where the object is used.
        Object parsed = null;
        try {
            Method parseMethod = clazz.getMethod("parseFrom", ByteString.class);
            try {
                parsed = parseMethod.invoke(null, body);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return (T) parsed;
    }

    /**
     * 网络请求成功后回调
     *
     * @param subObj
     */
    protected abstract void onReturnSuccess(T subObj);

    /**
     * 处理失败信息的回调
     *
     * @param errorMsg
     */
    protected void onReturnFailure(String errorMsg) {
    }

    /**
     * 成功请求后，是否将失败信息也处理一次。
     *
     * @return true,处理失败信息。false,忽略失败信息
     */
    protected boolean isProcessFailureInfo() {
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
                // The frame's status is not consulted here, unlike in ActionHttpResponseListener;
                // success depends only on the error code inside the parsed message.
                if (pkg.getPackageExtData() != null) {
                    T subObj = parseResponseToSubObj(pkg.getPackageExtData());
                    // With these empty defaults, a null parse or missing accessors leave code
                    // empty, which never equals "1" and so counts as failure.
                    String code = "";
                    String msg = "";
                    if (subObj != null) {
                        try {
                            // The code is read before the message, so if getErrorMessage is
                            // missing the code survives: a message whose getErrorCode returns "1"
                            // but has no getErrorMessage still succeeds. Both getters are expected
                            // to return String, as the casts require.
                            Method errorCodeMethod = subObj.getClass().getMethod("getErrorCode");
                            code = (String) errorCodeMethod.invoke(subObj);
                            Method errorMessageMethod = subObj.getClass().getMethod("getErrorMessage");
                            msg = (String) errorMessageMethod.invoke(subObj);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    // Example: code "1" calls onReturnSuccess with the parsed object; code "0"
                    // with message "x" shows x in a Toast, or passes x to onReturnFailure when
                    // isProcessFailureInfo is true; an empty message falls back to the generic
                    // text.
                    if ("1".equals(code)) {
                        onReturnSuccess(subObj);
                    } else {
                        // 请求失败
                        if (isProcessFailureInfo()) {
                            if (!TextUtils.isEmpty(msg)) {
                                onReturnFailure(msg);
                            } else {
                                onReturnFailure("请求失败");
                            }
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(MyApplication.getApp(), msg,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyApplication.getApp(), "请求失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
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

    @Override
    public void onErrorResponse(VolleyError error) {
        if (isProcessFailureInfo()) {
            onReturnFailure("请求失败");
        } else {
            Toast.makeText(MyApplication.getApp(), "请求失败",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
