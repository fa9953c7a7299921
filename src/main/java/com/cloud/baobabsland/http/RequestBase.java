/*
 * Base for HTTP requests that hold a typed listener. netRequestPreExecute checks the network first
 * and reports NETWORK_ERROR to the listener when it is offline. Otherwise it calls the subclass's
 * netRequestPosExecute with the same parameter and header maps.
 */
package com.cloud.baobabsland.http;

import com.cloud.baobabsland.constant.ErrorCode;
import com.cloud.baobabsland.http.listener.ResponseBaseListener;
import com.cloud.baobabsland.utils.CommonUtils;

import java.util.Map;

/**
 * url请求的基类
 */
public abstract class RequestBase<T extends ResponseBaseListener> {

    /**
     * 15000 milliseconds, which is 15 seconds.
     */
    public final int TIMEOUT_IN_MILLIS = 15000;

    public T mListener = null;

    /**
     * Drops the listener, so a later network-error report in netRequestPreExecute is skipped
     * because mListener is null.
     */
    public void cancelRequest() {
        if (mListener != null) {
            mListener = null;
        }
    }

    public abstract void netRequestPosExecute(Map<String, String> map, Map<String, String> headerMap);

    public void netRequestPreExecute(Map<String, String> map, Map<String, String> headerMap) {
        // When offline the request is never sent, and the listener, if one is set, gets
        // NETWORK_ERROR.
        if (!CommonUtils.checkNetworkState()) {
            if (mListener != null) {
                mListener.onServerRequestFailure(ErrorCode.NETWORK_ERROR);
            }
            return;
        }
        netRequestPosExecute(map, headerMap);
    }

}
