/*
 * Builds analytics events and sends them through AthenaCust on one background handler thread. Each
 * tracking method packs its own fields into a Gson JsonObject, and trackData posts a task that
 * stores that JSON string under "data" in a bundle of fields common to every event before
 * submitting it. Most public methods already post onto the track thread and then call trackData,
 * which posts again, so those events are submitted in a second task queued behind anything posted
 * in between. The handler is created on the first post and runs on AthenaUtil's shared
 * HandlerThread. The common bundle reads the package name from CoreUtil's context, so that context
 * has to be set before any queued task runs.
 */
package com.cloud.baobabsland.athena

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.cloud.baobabsland.constant.Constants
import com.cloud.baobabsland.utils.AdLogUtil
import com.cloud.baobabsland.utils.CommonUtils
import com.cloud.baobabsland.utils.PreferencesHelper
import com.cloud.baobabsland.worker.UnionWorker
import com.google.gson.JsonObject
import com.transsion.athenacust.AthenaCust
import com.transsion.core.CoreUtil
import com.transsion.core.pool.TranssionPoolManager
import com.transsion.ga.AthenaAnalytics

object AthenaTracker {
    private const val REQUEST_TIME = "request_time"
    /**
     * Null until the first post; after that it stays bound to the shared thread's looper and is
     * never cleared here.
     */
    private var handler: Handler? = null
    /**
     * Runs on the track thread for every event. When the worker has no setting, appid is an empty
     * string; when the setting has no app id, toString() on the null result gives the text "null".
     */
    private  fun getCommonBundle(): Bundle {
        val bundle = Bundle()
        var appId = ""
        val context = CoreUtil.getContext()
        // 取UnionWorker单例并绑定当前context
        val worker = UnionWorker.Holder.worker
        // Overwrites the shared worker's context with CoreUtil's current context on every event.
        worker.context = context
        val setting = worker.setting
        if (setting != null) {
            appId = setting.getAppId().toString()
        }
        bundle.putString("appid", appId)
        bundle.putString("vaid", CommonUtils.getVAID())
        bundle.putString("gaid", CommonUtils.getGAID())
        bundle.putString("udid", CommonUtils.getUDID())
        bundle.putInt("udidType", PreferencesHelper.getInstance().getInt("union_udid_type"))
        bundle.putString("union_package_name", CoreUtil.getContext().packageName)
        bundle.putString("union_version", "1.0.3.0")
        bundle.putString("country", CommonUtils.getCountry())
        bundle.putString("language", CommonUtils.getSystemLanguage())
        // Taken when the bundle is built on the track thread, so a queued event carries the time
        // it was sent, not the time it was requested.
        bundle.putLong("sdk_ts", System.currentTimeMillis())
        bundle.putInt("is_offline", if (CommonUtils.checkNetworkState()) 1 else 0)
        return bundle
    }

    /**
     * 发送埋点细化事件信息
     */
    @JvmStatic
    fun trackDataForHtml(eventName: String?, jsonObject: String?) {
        // Posts a single task; the event name and JSON string go through as given, including null,
        // and the JSON is neither parsed nor checked.
        postToTrackThread(Runnable {
            AdLogUtil.Log().i("Athena", "--------trackDataForHtml() -> eventName = $eventName , jsonObject = $jsonObject")
            val bundle = getCommonBundle()
            bundle.putString("data", jsonObject)
            // A new AthenaCust is built for each event and submitted right away on the track
            // thread.
            AthenaCust(eventName, Constants.CommonConstant.TID).trackCommon(bundle, null).submit()
        })

    }

    /**
     * 发送埋点信息
     */
    private fun trackData(eventName: String, jsonObject: String) {
        // Even when the caller is already on the track thread, this posts again, so the event
        // waits behind tasks queued in the meantime.
        postToTrackThread(Runnable {
            AdLogUtil.Log().i("Athena", "--------trackData() -> eventName = $eventName , jsonObject = $jsonObject")
            val bundle = getCommonBundle()
            bundle.putString("data", jsonObject)
            AthenaCust(eventName, Constants.CommonConstant.TID).trackCommon(bundle, null).submit()
        })

    }

    /**
     * Builds its JSON on the caller's thread and posts only once, through trackData.
     */
    @JvmStatic
    fun trackInitGslb(url: String?) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("gslb_url", url)
        trackData("gslb_init", jsonObject.toString())
    }

    @JvmStatic
    fun trackDataByConfigReq(requestType: Int) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            jsonObject.addProperty("request_type", requestType)
            // Read when the outer task runs, which is later than the call if the track thread is
            // busy.
            jsonObject.addProperty("union_times", System.currentTimeMillis())
            trackData("config_request", jsonObject.toString())
        })
    }

    @JvmStatic
    fun trackDataByConfigResponse(
        openCache: Boolean, interval: Int,
        maxExpiredTime: Int, offlineFeedNum: Int
    ) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            jsonObject.addProperty("is_open_cache", openCache)
            jsonObject.addProperty("union_interval", interval)
            jsonObject.addProperty("max_expired_time", maxExpiredTime)
            // The key config_num carries offlineFeedNum.
            jsonObject.addProperty("config_num", offlineFeedNum)
            trackData("config_request_result", jsonObject.toString())
        })
    }

    @JvmStatic
    fun trackDataByDownLoadZip(downloadUrl: String?) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            // This event always sends download_data_type 1.
            jsonObject.addProperty("download_data_type", 1)
            jsonObject.addProperty("download_url", downloadUrl)
            jsonObject.addProperty(REQUEST_TIME, System.currentTimeMillis())
            trackData("download_zip", jsonObject.toString())
        })
    }

    @JvmStatic
    fun trackDataByDownLoadZipRes(code: Int, message: String?, checkMd5: Boolean) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            jsonObject.addProperty("download_respones_code", code)
            jsonObject.addProperty("download_respones_message", message)
            // The boolean is sent as 1 or 0, for example true gives 1.
            jsonObject.addProperty("checkmd5", if (checkMd5) 1 else 0)
            jsonObject.addProperty(REQUEST_TIME, System.currentTimeMillis())
            trackData("download_zip_result", jsonObject.toString())
        })
    }

    @JvmStatic
    fun trackDataByDownloadPic(feedCode: String?, downloadUrl: String?, downloadResult: Int) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            jsonObject.addProperty("feedCode", feedCode)
            jsonObject.addProperty("download_url", downloadUrl)
            jsonObject.addProperty("download_result", downloadResult)
            jsonObject.addProperty(REQUEST_TIME, System.currentTimeMillis())
            trackData("download_material", jsonObject.toString())
        })
    }

    @JvmStatic
    fun mediaLoadType(loadType: Int) {
        postToTrackThread(Runnable {
            // 通知素材图片加载模式
            val jsonObject = JsonObject()
            // The load type is reported under the key request_type.
            jsonObject.addProperty("request_type", loadType)
            jsonObject.addProperty(REQUEST_TIME, System.currentTimeMillis())
            trackData("media_call_request", jsonObject.toString())
        })
    }

    @JvmStatic
    fun trackByOfflineFeedReq(channelId: Int, recExpId: String?) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            // Sent as a string, so channel 5 appears as "5".
            jsonObject.addProperty("channel_id", channelId.toString()) // 业务策略通道号
            jsonObject.addProperty("rec_exp_id", recExpId)
            trackData("offline_feed_request", jsonObject.toString())
        })
    }

    /**
     * Reports a detail request by feed codes.
     */
    @JvmStatic
    fun trackByOfflineDetailReq(feedCode: String?) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            // The whole argument is stored as one string under feedCodes, without splitting.
            jsonObject.addProperty("feedCodes", feedCode)
            trackData("offline_detail_request", jsonObject.toString())
        })
    }

    /**
     * The caller supplies the event name, so one method serves several response events; isSuccess
     * is sent unchanged as response_state.
     */
    @JvmStatic
    fun trackByOfflineDataRes(
        eventName: String, responseNum: Int, isSuccess: Int, code: Int,
        message: String?, recExpId: String?,
    ) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            jsonObject.addProperty("response_data_num", responseNum)
            jsonObject.addProperty("response_state", isSuccess)
            jsonObject.addProperty("response_code", code)
            jsonObject.addProperty("response_message", message)
            jsonObject.addProperty("rec_exp_id", recExpId)
            trackData(eventName, jsonObject.toString())
        })
    }

    @JvmStatic
    fun trackShowNetTip(tipsType: Int) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            jsonObject.addProperty("tips_type", tipsType)
            // The timestamp is read when the outer task runs, not at the call.
            jsonObject.addProperty("ts", System.currentTimeMillis())
            trackData("show_no_network_tips", jsonObject.toString())
        })
    }

    @JvmStatic
    fun trackCloseNetTip(tipsType: Int) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            jsonObject.addProperty("tips_type", tipsType)
            jsonObject.addProperty("ts", System.currentTimeMillis())
            trackData("close_no_network_tips", jsonObject.toString())
        })
    }

    /**
     * Synchronized so that two threads posting at the same moment cannot both create a Handler;
     * repeated calls to AthenaUtil.start() are skipped by its own flag.
     */
    @Synchronized
    private fun initHandler() {
        if (handler == null) {
            val handlerThread = AthenaUtil.getInstance()
            AthenaUtil.start()
            // The thread is started first because a HandlerThread that was never started has no
            // looper to give this Handler.
            handler = Handler(handlerThread.looper)
            AdLogUtil.Log().d("baobab", "AthenaTracker initHandlerThread")
        }
    }

    /**
     * Every task goes to the one shared thread; no thread is created per call.
     */
    private fun postToTrackThread(runnable: Runnable) {
        initHandler()
        // After initHandler the handler is set, so the post is not skipped.
        handler?.post(runnable)
    }

    /**
     * Registers with AthenaAnalytics with test and debug modes both following isDebug, then reads
     * the VAID on a pool thread. Any exception is logged and not rethrown.
     */
    fun initAthena(context: Context?, isDebug: Boolean) {
        try {
            // Uses the same app id that every AthenaCust event in this class is sent with.
            AthenaAnalytics.init(
                context,
                "baobabsland",
                Constants.CommonConstant.TID,
                isDebug,
                false
            )
            AthenaAnalytics.setTest(isDebug)
            AthenaAnalytics.setDebug(isDebug)
            TranssionPoolManager.getInstance().addTask(Runnable {
                val vaid = AthenaAnalytics.getAppVAID(context, true)
                // Only a non-empty VAID is stored, so an empty result keeps any value already
                // saved under union_athena_vaid.
                if (!TextUtils.isEmpty(vaid)) {
                    PreferencesHelper.getInstance().putString("union_athena_vaid", vaid)
                }
            })
        } catch (e: Exception) {
            AdLogUtil.Log().e(Log.getStackTraceString(e))
        }
    }

    /**
     * Builds its JSON on the caller's thread and posts once; UnionManager.init reports status 0
     * through here on bad parameters or a failed setup.
     */
    fun trackInitSdk(status: Int) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("init_status", status)
        trackData("union_sdk_init", jsonObject.toString())
    }


    fun deleteLocalData(openCache: Boolean, deleteResult: Int) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            jsonObject.addProperty("is_open_cache", openCache)
            jsonObject.addProperty("delete_result", deleteResult)
            jsonObject.addProperty(REQUEST_TIME, System.currentTimeMillis())
            trackData("delete_local_data", jsonObject.toString())
        })
    }

    fun trackWebViewLoadFinish(startTime: Long) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            // Measured when the task runs, so queue delay is included; a start time of 1000 with
            // the task running at 1500 gives 500. The ts below is a separate clock read and may be
            // slightly later.
            jsonObject.addProperty("load_time", System.currentTimeMillis() - startTime)
            jsonObject.addProperty("ts", System.currentTimeMillis())
            trackData("webview_load_finish", jsonObject.toString())
        })
    }

    fun trackLoadUrlBefore(startTime: Long) {
        postToTrackThread(Runnable {
            val jsonObject = JsonObject()
            // Like the finish event, this duration also includes the time the task waited in the
            // queue.
            jsonObject.addProperty("load_time", System.currentTimeMillis() - startTime)
            trackData("webview_load_url_before", jsonObject.toString())
        })
    }
}
