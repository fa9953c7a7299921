// Stand-in for the maker's network helper (not to be had): whether the active network is connected.
package com.transsion.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.core.CoreUtil;

public class NetUtil {
    public static boolean checkNetworkState() {
        ConnectivityManager manager =
                (ConnectivityManager) CoreUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
