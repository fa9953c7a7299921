package com.cloud.baobabsland.http.listener;

import com.cloud.baobabsland.constant.ErrorCode;
import com.cloud.baobabsland.utils.gsonutil.GsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses the server's body into T, the type argument the subclass gives, and hands it to
 * onRequestSuccess, on the handler's looper when there is one. A body that does not parse is
 * reported through onRequestError.
 */
public abstract class CommonResponseListener<T> extends ResponseBaseListener {

    public abstract void onRequestSuccess(int statusCode, T response);

    public final void onServerRequestSuccess(final int statusCode, String body) {
        final T response;
        try {
            response = GsonUtil.fromJson(body, responseType());
        } catch (Exception e) {
            onServerRequestFailure(new ErrorCode(statusCode, "response parse error: " + e.getMessage()));
            return;
        }
        if (handler != null) {
            handler.post(() -> onRequestSuccess(statusCode, response));
        } else {
            onRequestSuccess(statusCode, response);
        }
    }

    private Type responseType() {
        Class<?> type = getClass();
        while (type.getSuperclass() != CommonResponseListener.class) {
            type = type.getSuperclass();
        }
        return ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
