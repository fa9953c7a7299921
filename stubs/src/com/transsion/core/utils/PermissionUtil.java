// Stand-in for the maker's permission helper (not to be had): true when any permission is not granted.
package com.transsion.core.utils;

import android.content.pm.PackageManager;

import com.transsion.core.CoreUtil;

public class PermissionUtil {
    public static boolean lacksPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (CoreUtil.getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
