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
                    .getSystemService(Context.CONNECTIVITY_SERVICE)
            if (connectivityManager is ConnectivityManager) {
                val mNetworkInfo = connectivityManager.getActiveNetworkInfo()
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable()
                }
            }
            else {
                throw NullPointerException("null cannot be cast to non-null type android.net.ConnectivityManager")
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
        val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales.get(0).language
        } else {
            resources.configuration.locale.language
        }

        return language
    }


}
