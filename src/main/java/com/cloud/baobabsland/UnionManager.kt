package com.cloud.baobabsland

import android.content.Context
import android.util.Log
import com.cloud.baobabsland.athena.AthenaTracker
import com.cloud.baobabsland.utils.AdLogUtil
import com.cloud.baobabsland.utils.CommonUtils
import com.cloud.baobabsland.webview.WebViewManager
import com.cloud.baobabsland.worker.SdkInitializer
import com.transsion.core.CoreUtil
import com.transsion.ga.AthenaAnalytics

object UnionManager {

    @JvmStatic
    fun init(context: Context?, unionSetting: UnionSetting?) {
        // A missing context or setting, or an empty app id, reports init status 0 and returns
        // before anything else is set up. The event reads the core library's context, so a given
        // context is set into it first; while it has none, the event is skipped.
        if (context == null || unionSetting == null || unionSetting.verifyIllegal()) {
            context?.let { CoreUtil.init(it) }
            if (CoreUtil.getContext() != null) AthenaTracker.trackInitSdk(0)
            AdLogUtil.Log().e("Galileo call init with illegal parameters")
            return
        }

        CoreUtil.init(context)
        // Without the log flag, logging follows the system log level for tag "BAOBAB", so it can
        // be switched on without a rebuild.
        if (!unionSetting.isLogDebug()) {
            AdLogUtil.Log().setLogSwitch(
                Log.isLoggable(
                    "BAOBAB", Log.DEBUG
                )
            )
        } else {
            AdLogUtil.Log().setLogSwitch(unionSetting.isLogDebug())
        }

        CommonUtils.getGAID()

        AthenaTracker.initAthena(context, unionSetting.isDebug())
        // Config load and WebView failures are reported as init status 0 and logged, never thrown
        // to the caller.
        try {
            SdkInitializer.loadSdkConfig(context, unionSetting)
            WebViewManager.prepare(context)
            AdLogUtil.Log().i("baobab", "Baobab SDK Version is 1.0.3.0")
        } catch (e: Exception) {
            AthenaTracker.trackInitSdk(0)
            AdLogUtil.Log().e(Log.getStackTraceString(e))
        }
    }

    @JvmStatic
    fun enable(isEnable: Boolean) {
        try {
            AthenaAnalytics.enable(isEnable)
        } catch (e: Exception) {
            AdLogUtil.Log().e(Log.getStackTraceString(e))
        }
    }
}
