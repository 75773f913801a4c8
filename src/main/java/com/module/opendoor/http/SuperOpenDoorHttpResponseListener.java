/*
 * Decodes an OpenDoor response in two layers. First, OpenDoorPBFrameUtils.decodeBasePBFrame
 * unwraps the bytes into an OpenDoorFrame.Package, whose status and command detail decide whether
 * the request failed. Next, the package's extData is parsed reflectively into the caller's class
 * through a static parseFrom(ByteString). The inner message's getErrorCode and getErrorMessage are
 * then read by reflection, and only the code "1" reaches onReturnSuccess. Each failure path
 * chooses between onReturnFailure and a toast through isProcessFailureInfo. Most paths pass a
 * fixed default text rather than a message from the server.
 */
package com.module.opendoor.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.alanyan.http.BaseHttpResponseListener;
import com.android.volley.VolleyError;
import com.common.MyApplication;
import com.google.protobuf.ByteString;
import com.pb.opendoor.OpenDoorFrame;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 所有OpenDoorHttp请求的接口都需要用这个类来封装结果接口
 * 
 * @ClassName: SuperOpenDoorHttpResponseListener
 * @param <T>
 */
public abstract class SuperOpenDoorHttpResponseListener<T> implements BaseHttpResponseListener {

    /**
     * The message class whose static parseFrom(ByteString) decodes the extData payload.
     */
    private Class<?> clazz;

    public <T> SuperOpenDoorHttpResponseListener(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Returns null when the method is missing or invocation throws; the exceptions are only
     * printed.
     */
    private T parseResponseToSubObj(ByteString extData) {
        Object result = null;
        try {
            Method parseFrom = clazz.getMethod("parseFrom", new Class[] { ByteString.class });
            try {
                result = parseFrom.invoke(null, extData);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return (T) result;
    }

    @Override
    public void onSuccess(byte[] resultBytes) {
        // A null body gets the same handling as a network error.
        if (resultBytes == null) {
            if (isProcessFailureInfo()) {
                onReturnFailure("请求失败");
            } else {
                Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // A null package from the frame decoder is treated the same way as a null body.
        OpenDoorFrame.Package pb = OpenDoorPBFrameUtils.decodeBasePBFrame(resultBytes);
        if (pb == null) {
            if (isProcessFailureInfo()) {
                onReturnFailure("请求失败");
            } else {
                Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // A status number of 0 marks a failed request. The package command's detail is shown when
        // it is non-empty, otherwise the default text.
        if (pb.getStatus().getNumber() == 0) {
            // status为0时请求失败，错误信息在detail中
            if (TextUtils.isEmpty(pb.getPackageCommand().getDetail())) {
                if (isProcessFailureInfo()) {
                    onReturnFailure("请求失败");
                } else {
                    Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (isProcessFailureInfo()) {
                    onReturnFailure(pb.getPackageCommand().getDetail());
                } else {
                    Toast.makeText(MyApplication.getApp(), pb.getPackageCommand().getDetail(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
            return;
        }
        // Guards against a missing payload before the reflective parse.
        ByteString extData = pb.getPackageExtData();
        if (extData == null) {
            if (isProcessFailureInfo()) {
                onReturnFailure("请求失败");
            } else {
                Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Parsed here only so the error code and message can be read. On success the payload is
        // parsed a second time for the callback.
        T subObj = parseResponseToSubObj(extData);
        if (subObj == null) {
            if (isProcessFailureInfo()) {
                onReturnFailure("请求失败");
            } else {
                Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Both default to empty strings. If a getter is missing or fails, resultCode stays "" and
        // does not equal "1", so the response falls through to the failure branch.
        String resultCode = "";
        String msg = "";
        try {
            Method getCodeMethod = subObj.getClass().getMethod("getErrorCode");
            resultCode = (String) getCodeMethod.invoke(subObj);

            Method getMsgMethod = subObj.getClass().getMethod("getErrorMessage");
            msg = (String) getMsgMethod.invoke(subObj);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if ("1".equals(resultCode)) {
            onReturnSuccess(parseResponseToSubObj(extData));
        } else {
            // When the failure is processed by the subclass, only the fixed default text is
            // passed. The server's msg reaches the user only through the toast branch.
            if (isProcessFailureInfo()) {
                onReturnFailure("请求失败");
            } else {
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getApp(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The VolleyError's details are not used; both branches use the fixed default text.
        if (isProcessFailureInfo()) {
            onReturnFailure("请求失败");
        } else {
            Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No-op lifecycle hooks for subclasses.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * 返回正确的解析后的结果
     * 
     * @Title: onReturnSuccess
     * @return void
     * @param subNode
     */
    abstract protected void onReturnSuccess(T subNode);

    /**
     * 返回错误信息
     * 
     * @Title: onReturnFailure
     * @param msg
     * @return void
     */
    protected void onReturnFailure(String msg) {
        // Within this class, onReturnFailure is only called when isProcessFailureInfo() is true.
        // So a subclass that returns true but keeps this body still sees msg as a toast. The else
        // branch runs only if a subclass calls this method itself.
        if (isProcessFailureInfo()) {
            Toast.makeText(MyApplication.getApp(), msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MyApplication.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false by default, so failures are toasted directly by onSuccess and onErrorResponse.
     */
    protected boolean isProcessFailureInfo() {
        return false;
    }

}
