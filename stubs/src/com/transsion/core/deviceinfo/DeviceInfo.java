// Stand-in for the maker's device-info library (not to be had): the SIM operator from TelephonyManager.
package com.transsion.core.deviceinfo;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.transsion.core.CoreUtil;

public class DeviceInfo {
    public static String getSimOperator() {
        TelephonyManager manager =
                (TelephonyManager) CoreUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getSimOperator();
    }
}
