/*
 * Reacts to connectivity-change broadcasts by refreshing the shared UnionWorker. onReceive posts
 * refreshOnNetworkChange to the UI thread with an 800 ms delay, so the network state is read after
 * that delay rather than on receipt. The refresh runs only when the network is up and
 * PreferencesHelper.isUpdateData accepts the current day of month under the config_daily_day_time
 * key. It then gives the worker this context and schedules a check with true.
 */
package com.cloud.baobabsland.worker.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import com.cloud.baobabsland.utils.AdLogUtil
import com.cloud.baobabsland.utils.CommonUtils
import com.cloud.baobabsland.utils.PreferencesHelper
import com.cloud.baobabsland.utils.ThreadUtils
import com.cloud.baobabsland.worker.UnionWorker
import java.util.Calendar

class UnionBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            try {
                ThreadUtils.runOnUiThreadDelayed({ refreshOnNetworkChange(context) }, 800L)
            } catch (e: java.lang.Exception) {
                AdLogUtil.Log().e(Log.getStackTraceString(e))
            }
        }
    }

    companion object {
        private fun refreshOnNetworkChange(context: Context) {
            AdLogUtil.Log()
                .i(
                    "baobab",
                    "network is change    ， netStatus = " + CommonUtils.checkNetworkState()
                )
            if (CommonUtils.checkNetworkState()) {
                // Only the day of month is compared, so the 5th of two different months both give
                // the value 5.
                val currentTime = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                if (PreferencesHelper.isUpdateData(
                        "config_daily_day_time",
                        currentTime
                    )
                ) {
                    val worker = UnionWorker.Holder.worker
                    worker.context = context
                    worker.scheduleCheck(true)
                } else {
                    AdLogUtil.Log().e("network change time is exceeded times")
                }
            }
        }
    }
}
