// Stand-in for the maker's analytics service (a tracking service, not rebuilt): an enable switch and a
// VAID that it makes once and keeps in its own preferences.
package com.transsion.ga;

import android.content.Context;

import java.util.UUID;

public class AthenaAnalytics {
    private static volatile boolean enabled = true;

    public static void init(Context context, String channel, int tid, boolean isDebug, boolean isPreset) {
    }

    public static void setTest(boolean isTest) {
    }

    public static void setDebug(boolean isDebug) {
    }

    public static void enable(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getAppVAID(Context context) {
        return getAppVAID(context, false);
    }

    public static synchronized String getAppVAID(Context context, boolean refresh) {
        android.content.SharedPreferences preferences =
                context.getSharedPreferences("athena_stand_in", Context.MODE_PRIVATE);
        String vaid = preferences.getString("vaid", "");
        if (vaid.isEmpty()) {
            vaid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("vaid", vaid).commit();
        }
        return vaid;
    }
}
