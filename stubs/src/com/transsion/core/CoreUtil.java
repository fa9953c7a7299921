// Stand-in for the maker's core library (not to be had): holds the application context that the SDK
// reads everywhere. Only the members the SDK calls.
package com.transsion.core;

import android.content.Context;

public class CoreUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
