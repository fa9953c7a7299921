/*
 * Starts the union SDK after fetching remote SDK configuration. loadSdkConfig creates or reuses
 * the shared loader held in ConfigManager, then queues a fetch task on the IO executor. The
 * loader's requesting flag guards this, so concurrent calls do not start a second request. The
 * task reports to SdkConfigCallback, which uses openSdkCache and closeVersions to decide whether
 * to call initUnionSdk. initUnionSdk gives the context and setting to the shared UnionWorker and
 * posts WHAT_INIT to its handler.
 */
package com.cloud.baobabsland.worker

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.cloud.baobabsland.UnionSetting
import com.cloud.baobabsland.athena.AthenaTracker
import com.cloud.baobabsland.bean.response.SdkConfigInfo
import com.cloud.baobabsland.config.ConfigManager
import com.cloud.baobabsland.config.SdkConfigListener
import com.cloud.baobabsland.config.SdkConfigLoader
import com.cloud.baobabsland.config.SdkConfigLoaderImpl
import com.cloud.baobabsland.config.utils.ExecutorUtils
import com.cloud.baobabsland.utils.AdLogUtil

object SdkInitializer {
    private fun initUnionSdk(context: Context, setting: UnionSetting?) {
        AdLogUtil.Log().i("baobab", "init union sdk")
        // The worker is a shared singleton, so each call overwrites its context and, when a
        // setting is given, its setting.
        val worker = UnionWorker.Holder.worker
        worker.context = context
        setting?.let {
            worker.setting = it
            val handler = worker.handler
            // Initialization is posted to the worker's handler; with a null setting or no handler
            // yet, no WHAT_INIT is sent, though the tracking call below still runs.
            if (null != handler) handler.sendEmptyMessage(UnionWorker.WHAT_INIT)
        }
        AthenaTracker.trackInitSdk(1)
    }

    class SdkConfigCallback(
        private val context: Context,
        private val unionSetting: UnionSetting,
        private val startTime: Long
    ) : SdkConfigListener {
        /**
         * A failed config fetch does not block startup; the SDK is initialized with the given
         * setting anyway.
         */
        override fun onError(errorCode: Int, message: String?) {
            initUnionSdk(context, unionSetting)
        }

        override fun onSuccess(sdkConfigInfo: SdkConfigInfo?) {
            if (sdkConfigInfo != null) {
                AdLogUtil.Log().i(
                    "baobab",
                    "sdk config --> sdkConfigInfo " + sdkConfigInfo + " ,time =  " + (System.currentTimeMillis() - startTime)
                )
                if (sdkConfigInfo.openSdkCache == null) {
                    initUnionSdk(context, unionSetting)
                    return
                }
                // When openSdkCache is explicitly false, initialization proceeds only if
                // closeVersions is non-empty and does not contain the string 10300. For example,
                // "10200,10400" initializes while "10300" does not.
                if (false == sdkConfigInfo.openSdkCache) {
                    val closeVersions = sdkConfigInfo.closeVersions
                    AdLogUtil.Log().i(
                        "baobab",
                        "sdk config --> closeVersion = " + closeVersions + " , current code = 10300"
                    )
                    if (!TextUtils.isEmpty(closeVersions)) {
                        if (!closeVersions!!.contains("10300")) {
                            initUnionSdk(context, unionSetting)
                        }
                    }
                } else {
                    initUnionSdk(context, unionSetting)
                }
            } else {
                AdLogUtil.Log().i("baobab", "sdk config --> sdkConfigInfo is null")
                initUnionSdk(context, unionSetting)
            }
        }
    }


    fun loadSdkConfig(context: Context, unionSetting: UnionSetting, retry: Boolean = true) {
        try {
            val startTime = System.currentTimeMillis()
            // lazily creates the shared config loader (double-checked locking)
            val sdkConfigLoader: SdkConfigLoader = ConfigManager.instance ?: synchronized(ConfigManager) {
                ConfigManager.instance ?: SdkConfigLoaderImpl(context).also { ConfigManager.instance = it }
            }
            val callback = SdkConfigCallback(
                context,
                unionSetting,
                startTime
            )
            // starts the request only if none is running yet
            if (sdkConfigLoader.requesting.compareAndSet(false, true)) {
                // The callback is built on every call, but only the call that sets the flag uses
                // it.
                ExecutorUtils.ioExecutor.value.execute(SdkConfigLoader.ConfigFetchTask(sdkConfigLoader, callback))
            }
        } catch (e: Exception) {
            // Tried once more; a second failure is only logged.
            if (retry) loadSdkConfig(context, unionSetting, false)
            AdLogUtil.Log().e(Log.getStackTraceString(e))
        }
    }
}
