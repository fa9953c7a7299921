/*
 * Listener for byte-array results that hands each success to onRequestSuccess on the creator's
 * Looper thread, using the handler inherited from ResponseBaseListener.
 */
package com.cloud.baobabsland.http.listener;

import android.os.Handler;

public abstract class DrawableResponseListener extends ResponseBaseListener {

    public abstract void onRequestSuccess(int requestCode, byte[] responseByteArray, String fileSavePath);

    /**
     * Final so subclasses cannot bypass the thread hop. statusCode is accepted but not passed on,
     * and without a handler onRequestSuccess runs on the caller's thread.
     */
    public final void onServerRequestSuccess(final int requestCode,
                                             final int statusCode,
                                             final byte[] data,
                                             final String filePath) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestSuccess(requestCode, data, filePath);
                }
            });
        } else {
            onRequestSuccess(requestCode, data, filePath);
        }
    }
}
