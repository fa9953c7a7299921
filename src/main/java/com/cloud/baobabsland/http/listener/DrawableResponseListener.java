package com.cloud.baobabsland.http.listener;

import android.os.Handler;

/**
 * Success callbacks run on the handler's looper when one exists; otherwise they run on the calling
 * thread.
 */
public abstract class DrawableResponseListener extends ResponseBaseListener {

    public abstract void onRequestSuccess(int requestCode, byte[] responseByteArray, String fileSavePath);

    public final void onServerRequestSuccess(final int requestCode,
                                             final int statusCode,
                                             final byte[] data,
                                             final String filePath) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The status code is passed as the first argument to onRequestSuccess.
                    onRequestSuccess(statusCode, data, filePath);
                }
            });
        } else {
            onRequestSuccess(statusCode, data, filePath);
        }
    }
}
