package com.cloud.baobabsland.utils;

/**
 * Network log: request and response traces under the tag "baobab_net", behind the same switch as
 * AdLogUtil.
 */
public class CommonLogUtil {

    public static AdLogUtil Log() {
        return AdLogUtil.Log();
    }

    public static void netLog(String msg) {
        AdLogUtil.Log().d("baobab_net", msg);
    }
}
