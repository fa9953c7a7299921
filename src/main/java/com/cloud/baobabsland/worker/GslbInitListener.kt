/*
 * Handles the result of GslbSdk initialization for a UnionWorker. On success it has the worker
 * schedule a check with false, reports the returned map to AthenaTracker, and logs the server and
 * H5 URLs next to the domains GslbSdk resolves for them; on failure it only logs.
 */
package com.cloud.baobabsland.worker

import com.cloud.baobabsland.athena.AthenaTracker
import com.cloud.baobabsland.constant.ServerConfig
import com.cloud.baobabsland.utils.AdLogUtil
import com.transsion.gslb.GslbSdk

class GslbInitListener(private val unionWorker: UnionWorker) : GslbSdk.InitListener {
    override fun onInitSuccess(map: Map<String, String>) {
        unionWorker.scheduleCheck(false)

        AthenaTracker.trackInitGslb(map.toString())

        AdLogUtil.Log().i("baobab",
            "initGslb() -> url = " + ServerConfig.getServerUrl() + " , after api url = " + GslbSdk.getDomain(
                ServerConfig.getServerUrl(), true
            ) + " ,h5 url = " + GslbSdk.getDomain(
                ServerConfig.getH5Url(), true
            )
        )
    }

    override fun onInitFail() {
        AdLogUtil.Log().e("initGslb() -> onInitFail ")
    }

}
