/*
 * Fetches two pieces of basic data in parallel, the CKB list and the province and city list,
 * stores each in BasicInfoCookie, and tells the caller once both are in. Each request has its own
 * nested listener, and both share the two flags of the enclosing instance. A listener's onFinish
 * sets its own flag, and its success handler notifies only when the other request's flag is
 * already set. The flags are only ever set to true, so a second start on the same instance finds
 * them already set.
 */
package com.module;

import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.home.http.HomeHttpClient;
import com.pb.base.BaseCMDStub;

/**
 * 异步请求CKB以及城市列表
 */

public class AsyncBasicInfoManager {

    /**
     * Set by the CKB listener's onFinish, or at once by start when only the city list is wanted;
     * the city success handler reads it.
     */
    private boolean isCkbResponsed = false;
    /**
     * Set by the city listener's onFinish; the CKB success handler reads it to decide whether it
     * is the one to notify.
     */
    private boolean isCityResponsed = false;

    /**
     * With isOnlyCity true the CKB request is never sent, so isCkbResponsed is set at once and the
     * city success handler alone calls onAsyncSuccess.
     */
    public void start(AsyncBasicInfoListener listener, boolean isOnlyCity) {
        if (!isOnlyCity) {
            HomeHttpClient.requestForChangeCityBase(null, new RequestForChangeCityBaseListener(BaseCMDStub.CMDChangeCityBaseResponse.class, listener));
        } else {
            isCkbResponsed = true;
        }

        // The city list is requested in both modes, so in city-only mode its success handler is
        // the only path to onAsyncSuccess.
        ActionHttpClient.requestBaseCity(new RequestBaseCityListener(BaseCMDStub.CMDBaseCityResponse.class, listener));

    }

    /**
     * Called from whichever success handler finds the other request already marked as finished.
     */
    public interface AsyncBasicInfoListener {
        public void onAsyncSuccess();
    }

    /**
     * An inner (non-static) class so that it can read and write the enclosing manager's flags.
     */
    private class RequestBaseCityListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDBaseCityResponse> {

        private AsyncBasicInfoListener listener;

        /**
         * respondType goes to the base listener; start passes the response class that matches the
         * type argument.
         */
        public <T> RequestBaseCityListener(Class<T> respondType, AsyncBasicInfoListener l) {
            super(respondType);
            listener = l;
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDBaseCityResponse response) {
            // A null response stores nothing and does not notify.
            if (response != null) {
                // setCityList also writes the list to preferences through BasicInfoCookieSP.
                BasicInfoCookie.getInstance().setCityList(new ProvinceList(response.getProvinceBaseCodeListList()));
                // If the CKB request has not finished yet, this does nothing, and the CKB success
                // handler notifies later.
                if (listener != null && isCkbResponsed) {
                    listener.onAsyncSuccess();
                }
            }
        }

        @Override
        protected boolean isProcessFailureInfo() {
            return true;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            isCityResponsed = true;
        }

    }

    /**
     * Mirror of RequestBaseCityListener for the CKB list, with the roles of the two flags swapped.
     */
    private class RequestForChangeCityBaseListener extends
            SuperActionHttpResponseListener<BaseCMDStub.CMDChangeCityBaseResponse> {

        private AsyncBasicInfoListener listener;

        public <T> RequestForChangeCityBaseListener(Class<T> respondType, AsyncBasicInfoListener l) {
            super(respondType);
            listener = l;
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDChangeCityBaseResponse response) {
            if (response != null) {
                // setCkbList also writes the list to preferences through BasicInfoCookieSP.
                BasicInfoCookie.getInstance().setCkbList(new CKBList(response.getCityInfoListList()));
                // Notifies only if the city request has already finished; otherwise the city
                // success handler does it.
                if (listener != null && isCityResponsed) {
                    listener.onAsyncSuccess();
                }
            }
        }

        @Override
        protected boolean isProcessFailureInfo() {
            return true;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            isCkbResponsed = true;
        }

    }
}
