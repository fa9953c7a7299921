package com.cloud.baobabsland.utils;

import android.util.Log;

/**
 * The SDK's logger. Nothing is written until setLogSwitch(true); UnionManager.init sets the switch
 * from the setting's log flag or the "BAOBAB" system log level.
 */
public class AdLogUtil {
    private static final String TAG = "BAOBAB";
    private static final AdLogUtil INSTANCE = new AdLogUtil();
    private volatile boolean logSwitch = false;

    public static AdLogUtil Log() {
        return INSTANCE;
    }

    public void setLogSwitch(boolean logSwitch) {
        this.logSwitch = logSwitch;
    }

    public void e(String msg) {
        e(TAG, msg);
    }

    public void e(String tag, String msg) {
        if (logSwitch) Log.e(tag, String.valueOf(msg));
    }

    public void i(String tag, String msg) {
        if (logSwitch) Log.i(tag, String.valueOf(msg));
    }

    public void d(String tag, String msg) {
        if (logSwitch) Log.d(tag, String.valueOf(msg));
    }
}
