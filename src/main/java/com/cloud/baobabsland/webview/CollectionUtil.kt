/*
 * Holds small helpers for WebView setup: a connectivity test that picks the cache mode, and a
 * lookup of the current system language code.
 */
package com.cloud.baobabsland.webview

import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Build

object CollectionUtil {

    /**
     * 检测网络是否连接
     *
     * @param context
     */
    fun isNetworkConnected(context: Context?): Boolean {
        if (context != null) {
            val connectivityManager = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.getActiveNetworkInfo()
            // Returns false for a null context or when there is no active network; otherwise the
            // active network's availability flag decides.
            if (networkInfo != null) {
                return networkInfo.isAvailable()
            }

        }
        return false
    }

    /**
     * get system language code
     *
     * @param resources
     */
    fun getLanguage(resources: Resources): String {
        // From Android N the first locale in the configured list is used; older versions expose a
        // single locale.
        val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales.get(0).language
        } else {
            resources.configuration.locale.language
        }

        return language
    }


}
