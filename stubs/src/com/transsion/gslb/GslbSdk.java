// Stand-in for the maker's domain service (GSLB, not to be had): init succeeds for the given domains
// and tells the listener; getDomain gives the URL as it is given.
package com.transsion.gslb;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GslbSdk {
    private static final Set<String> initialized = ConcurrentHashMap.newKeySet();

    public interface InitListener {
        void onInitSuccess(Map<String, String> domains);

        void onInitFail();
    }

    public static void init(Context context, String[] domains, InitListener listener) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String domain : domains) {
            initialized.add(domain);
            result.put(domain, getDomain(domain, true));
        }
        if (listener != null) {
            listener.onInitSuccess(result);
        }
    }

    public static String getDomain(String url, boolean useCache) {
        return url;
    }

    public static boolean isInitSuccess(String domain) {
        return initialized.contains(domain);
    }
}
