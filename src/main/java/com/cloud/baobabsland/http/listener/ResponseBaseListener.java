/*
 * Base listener that delivers errors on the thread whose Looper was current when the listener was
 * created. The failure overloads wrap the code and message in an ErrorCode whose text starts with
 * "error msg = ". They all funnel into onServerRequestFailure(ErrorCode), which posts
 * onRequestError to the handler or calls it directly.
 */
package com.cloud.baobabsland.http.listener;

import android.os.Handler;
import android.os.Looper;

import com.cloud.baobabsland.constant.ErrorCode;

import java.nio.charset.StandardCharsets;

public abstract class ResponseBaseListener {

    public Handler handler;

    public class ResponderHandler extends Handler {
        public ResponderHandler(Looper looper) {
            super(looper);
        }
    }

    public ResponseBaseListener() {
        this(Looper.myLooper());
    }

    private ResponseBaseListener(Looper looper) {
        // When the listener is created on a thread without a Looper, handler is null and callbacks
        // run synchronously on whichever thread reports the result.
        handler = looper != null ? new ResponderHandler(looper) : null;
    }

    public void onServerRequestFailure(int code, String msg, Throwable error) {
        onServerRequestFailure(new ErrorCode(code, "error msg = " + msg));
    }

    public void onServerRequestFailure(int code, byte[] msg, Throwable error) {
        onServerRequestFailure(new ErrorCode(code, "error msg = " + (msg == null ? null : new String(msg, StandardCharsets.UTF_8))));
    }

    public void onServerRequestFailure(final ErrorCode errorCode) {
        if (handler != null) {
            handler.post(() -> onRequestError(errorCode));
        } else {
            onRequestError(errorCode);
        }
    }

    public abstract void onRequestError(ErrorCode code);
}
