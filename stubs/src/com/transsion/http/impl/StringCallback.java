// Stand-in for the maker's HTTP library (not to be had): the text response callback. With
// callbackOnRequestThread the callbacks run on the thread that executed the request, otherwise on
// the main thread.
package com.transsion.http.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

public abstract class StringCallback {
    private final boolean callbackOnRequestThread;

    public StringCallback(boolean callbackOnRequestThread) {
        this.callbackOnRequestThread = callbackOnRequestThread;
    }

    public abstract void onSuccess(int statusCode, String response);

    public abstract void onFailure(int statusCode, String response, Throwable throwable);

    public void onResponseHeader(Map<String, List<String>> headers) {
    }

    public void dispatch(Runnable callback) {
        if (callbackOnRequestThread) {
            callback.run();
        } else {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }
}
