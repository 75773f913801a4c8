/*
 * Turns raw response bytes into a typed message by reflectively calling a static parseFrom(byte[])
 * on the class given to the constructor. It then reads the message's getCommonResp(). The message
 * reaches onReturnSuccess only when the common result equals 1. Every other outcome, including
 * null bytes, a reflection or parse failure, a missing common response, another result code or a
 * Volley error, goes through notifyError. By default notifyError shows a toast; a subclass whose
 * isProcessFailureInfo returns true gets the text in onReturnFailure instead.
 */
package com.module.opendoor.http;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alanyan.http.BaseHttpResponseListener;
import com.android.volley.VolleyError;
import com.common.MyApplication;
import com.pb.opendoor.IGuardManage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 所有GuardHttp请求的接口都需要用这个类来封装结果接口
 * 
 * @ClassName: SuperGuardHttpResponseListener
 * @param <T>
 */
public abstract class SuperGuardHttpResponseListener<T> implements
        BaseHttpResponseListener {

    /**
     * The message class used for parsing. The constructor declares its own type parameter T, which
     * shadows the class's T, so the compiler does not tie this Class to the listener's T.
     */
    private Class<?> clazz;

    public <T> SuperGuardHttpResponseListener(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Returns null when parseFrom is missing or throws, because the exceptions are only printed;
     * onSuccess treats null as a parse failure.
     */
    private T parseResponseObj(byte[] resultBytes) {
        Object result = null;
        try {
            Method parseFrom = clazz.getMethod("parseFrom", new Class[] { byte[].class });
            try {
                // The receiver is null because parseFrom is looked up as a static method.
                result = parseFrom.invoke(null, new Object[] { resultBytes });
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

    /**
     * Returns null when the message has no getCommonResp() or the call throws, so onSuccess can
     * report a parse failure instead of crashing.
     */
    private IGuardManage.IGuardFrame.CommonResp parseCommonResp(T result) {
        try {
            Method method = result.getClass().getMethod("getCommonResp");
            return (IGuardManage.IGuardFrame.CommonResp) method.invoke(result);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onSuccess(byte[] resultBytes) {
        if (resultBytes == null) {
            notifyError("请求失败");
            return;
        }
        // Decodes the whole body with the platform default charset just for the log.
        Log.i("httpclient", new String(resultBytes));
        T resp = parseResponseObj(resultBytes);
        if (resp == null) {
            notifyError("解析失败");
            return;
        }
        IGuardManage.IGuardFrame.CommonResp commonResp = parseCommonResp(resp);
        if (commonResp == null) {
            notifyError("解析失败");
            return;
        }
        // A result of 1 means success. For any other value the server message is passed on, and an
        // empty message is later replaced with the default text.
        if (commonResp.getResult() == 1) {
            onReturnSuccess(resp);
        } else {
            notifyError(commonResp.getMessage());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The Volley message may be null or empty; notifyError substitutes the default text in
        // that case.
        notifyError(error.getMessage());
    }

    /**
     * No-op hooks that subclasses override, for example to show and dismiss a loading dialog.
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
     * @param resp
     */
    abstract protected void onReturnSuccess(T resp);

    /**
     * 返回错误信息
     * 
     * @Title: onReturnFailure
     * @param msg
     * @return void
     */
    protected void onReturnFailure(String msg) {
    }

    /**
     * 通知错误，返回错误信息
     * 
     * @Title: notifyError
     * @param msg
     * @return void
     */
    private void notifyError(String msg) {
        // Ensures neither the callback nor the toast receives an empty message.
        if (TextUtils.isEmpty(msg)) {
            msg = "请求失败";
        }
        // With the default false, the toast uses the application context, so it does not depend on
        // any activity still being alive.
        if (isProcessFailureInfo()) {
            onReturnFailure(msg);
        } else {
            Toast.makeText(MyApplication.getApp(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected boolean isProcessFailureInfo() {
        return false;
    }

}
