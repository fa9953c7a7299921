/*
 * Keeps a single background worker that loads an encrypted on-disk cache of a cloud configuration,
 * a feed list, per-feed detail paragraphs and experiment assignments, then refreshes them from the
 * server. WHAT_INIT, posted from elsewhere, registers receivers, starts GslbSdk, reads every cache
 * file and queues a WHAT_CHECK_EMPTY check. That check requests the cloud config once the cached
 * copy is older than its refresh interval. A successful config reply may download an H5 zip and
 * query the offline feed list, or delete all offline data. The feed list reply then fetches one
 * detail per feed code, strictly one after another, and caches the images.
 */
package com.cloud.baobabsland.worker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cloud.baobabsland.UnionSetting
import com.cloud.baobabsland.athena.AthenaTracker
import com.cloud.baobabsland.bean.DownImageInfo
import com.cloud.baobabsland.bean.PostBody
import com.cloud.baobabsland.bean.response.AbTestHitExpVO
import com.cloud.baobabsland.bean.response.ConfigDTO
import com.cloud.baobabsland.bean.response.ConfigResponse
import com.cloud.baobabsland.bean.response.ExperimentResponse
import com.cloud.baobabsland.bean.response.FeedDetailResponse
import com.cloud.baobabsland.bean.response.FeedDetailVO
import com.cloud.baobabsland.bean.response.FeedListResponse
import com.cloud.baobabsland.bean.response.FeedVO
import com.cloud.baobabsland.bean.response.ParagraphJsonVO
import com.cloud.baobabsland.constant.Constants
import com.cloud.baobabsland.constant.ErrorCode
import com.cloud.baobabsland.constant.ServerConfig
import com.cloud.baobabsland.download.ImageCacheUtil
import com.cloud.baobabsland.download.DownloadCallbackHolder
import com.cloud.baobabsland.download.ZipDownloader
import com.cloud.baobabsland.http.ServerRequest
import com.cloud.baobabsland.http.listener.CommonResponseListener
import com.cloud.baobabsland.utils.AdLogUtil
import com.cloud.baobabsland.utils.CollectionUtils
import com.cloud.baobabsland.utils.CommonUtils
import com.cloud.baobabsland.utils.FileUtil
import com.cloud.baobabsland.utils.PreferencesHelper
import com.cloud.baobabsland.utils.ThreadUtils
import com.cloud.baobabsland.utils.gsonutil.GsonUtil
import com.cloud.baobabsland.worker.receiver.UnionBroadcastReceiver
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.transsion.core.CoreUtil
import com.transsion.core.pool.TranssionPoolManager
import com.transsion.gslb.GslbSdk
import com.transsion.http.HttpClient
import com.transsion.http.impl.StringCallback
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

/**
 * Runs all scheduling through one Handler on its own HandlerThread, so the messages are handled
 * one at a time in queue order; the network callbacks and pool tasks it starts run on other
 * threads.
 */
class UnionWorker : Handler.Callback {

    /**
     * Holds the one shared instance, created with its thread on first access to Holder.
     */
    object Holder {
        val worker = UnionWorker()
    }

    /**
     * Message codes for the worker handler; WHAT_INIT is public so callers can post it, and
     * WHAT_CHECK_EMPTY is only queued by scheduleCheck.
     */
    companion object {
        const val WHAT_INIT = 100
        private const val WHAT_CHECK_EMPTY = 101

        /**
         * Returns the shared worker and overwrites its context on every call, so the most recent
         * caller's context is the one used from then on.
         */
        @JvmStatic
        fun getInstance(context: Context, setting: UnionSetting?): UnionWorker {
            return Holder.worker.also {
                it.context = context
            }
        }
    }

    /**
     * Bound to the worker thread's looper in init and never reassigned, so every message this
     * class sends is handled on that thread.
     */
    val handler: Handler?
    var context: Context? = null
    @JvmField
    var setting: UnionSetting? = null
    @JvmField
    var cache: UnionCache? = UnionCache()

    /**
     * The thread is started before its looper is read; getLooper blocks until the looper exists,
     * so the Handler is never built on a null looper.
     */
    init {
        val ht = HandlerThread("union worker")
        // 10 is Thread.MAX_PRIORITY on the Java thread scale.
        ht.priority = 10
        ht.start()
        handler = Handler(ht.looper, this)
    }

    /**
     * True only when context and setting are both set and setting.verifyIllegal() reports false;
     * init and scheduling do nothing until then.
     */
    fun isReady(): Boolean {
        return !(context == null || setting == null || setting!!.verifyIllegal())
    }

    /**
     * Every path returns false, which lets Handler fall through to its own handleMessage, a no-op
     * for a plain Handler. Exceptions are logged rather than thrown so that one failing message
     * does not stop the looper thread.
     */
    override fun handleMessage(msg: Message): Boolean {
        try {
            // cache starts as a new UnionCache, so this guard only matters if some caller sets it
            // to null.
            if (cache == null) {
                return false
            }
            when (msg.what) {
                WHAT_INIT -> {
                    AdLogUtil.Log().i("baobab", "--> WHAT_INIT")
                    // An init posted before context and setting are set is dropped, not deferred,
                    // so it must be posted again once the worker is ready.
                    if (!isReady()) {
                        AdLogUtil.Log().i("baobab", "--> WHAT_INIT is failure")
                        return false
                    }

                    // Wrapped on its own so a failed receiver registration does not stop the GSLB
                    // start and the cache reads below.
                    try {
                        val filter = IntentFilter()
                        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                        val receiver = UnionBroadcastReceiver()
                        context?.registerReceiver(receiver, filter)
                    } catch (e: Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }

                    try {
                        AdLogUtil.Log().i("baobab", "--> initGslb()")
                        // The server and H5 URLs are both registered here; WHAT_CHECK_EMPTY later
                        // refuses to run until GslbSdk reports success for the server URL.
                        GslbSdk.init(context, arrayOf(ServerConfig.getServerUrl(), ServerConfig.getH5Url()), GslbInitListener(this))

                        // read local config
                        cache?.readConfigCache()
                        // read local feed list
                        cache?.readOfflineFeedList()

                        // Reads the cached detail paragraphs, so fetchDetail appends to them
                        // instead of starting empty.
                        cache?.readOfflineFeedDetails()

                        cache?.readExperimentList()

                        // Snapshotted into a local so the inner-class receiver can be built from a
                        // non-null UnionCache. Once registered it calls downloadPendingImages when
                        // the feed list download end broadcast arrives.
                        val unionCache = cache
                        if (unionCache != null) {
                            context?.let {
                                LocalBroadcastManager.getInstance(it).registerReceiver(unionCache.LocalReceiver(), IntentFilter("download_feed_list_end"))
                            }
                        }

                        // schedule check
                        scheduleCheck(false)
                    } catch (e: Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                }

                // Runs the refresh check; it carries on only with a network connection, a GslbSdk
                // that reports success for the server URL, and an expired config.
                WHAT_CHECK_EMPTY -> {
                    var isFromReceiver = false
                    // scheduleCheck stores the flag as a boxed Boolean; anything else in obj is
                    // treated as false.
                    if (msg.obj is Boolean) {
                        isFromReceiver = msg.obj as Boolean
                    }
                    AdLogUtil.Log().i("baobab", "--> WHAT_CHECK_EMPTY isFromReceiver = $isFromReceiver , mLastUpdateTime = ${cache?.lastUpdateTime}")
                    // check net is available
                    if (!CommonUtils.checkNetworkState()) {
                        AdLogUtil.Log().e("error -> network error")
                        return false
                    }
                    // only init gslb has 'init succeed' then next step
                    if (!GslbSdk.isInitSuccess(ServerConfig.getServerUrl())) {
                        return false
                    }

                    // Only starts the async config request and returns; the reply is handled on
                    // the pool thread, not here.
                    if (cache != null && cache!!.isConfigExpired()) {
                        cache!!.requestCloudControl(setting?.getAppId(), isFromReceiver)
                        return false
                    } else {
                        AdLogUtil.Log().i("baobab", "config data is not expired")
                    }
                }
            }
        } catch (e: Exception) {
            AdLogUtil.Log().e(Log.getStackTraceString(e))
        }
        return false
    }

    /**
     * Queues a WHAT_CHECK_EMPTY check 500 ms ahead unless one is already waiting. While one is
     * pending, later calls are dropped together with their flag: a true from a receiver is lost if
     * a false check is already queued.
     */
    fun scheduleCheck(isFromReceiver: Boolean) {
        if (!isReady()) {
            return
        }

        val workerHandler = handler
        if (workerHandler != null && !workerHandler.hasMessages(WHAT_CHECK_EMPTY)) {
            val msg = Message.obtain()
            msg.obj = isFromReceiver
            msg.what = WHAT_CHECK_EMPTY
            // The 500 ms delay lets several calls made close together, such as those during
            // WHAT_INIT, collapse into the single queued check.
            workerHandler.sendMessageDelayed(msg, 500L)
        }
    }


    /**
     * 缓存策略
     */
    inner class UnionCache {
        /**
         * Cache file paths, built lazily by whichever reader or writer runs first. Config and
         * experiments live under online_union and the feed list and details under offline_union.
         * Each file name ends with the current process name, so each process keeps its own copy.
         */
        var configPath: String? = null
        var feedListPath: String? = null
        var feedDetailPath: String? = null
        var experimentPath: String? = null

        //服务器要求的更新时间-单位毫秒
        var requestIntervalMs = 1000 * 60 * 15
        // 最大历史过期时间-单位毫秒，默认7天
        var cacheExpireMs = 1000 * 60 * 60 * 24 * 7
        // 配置最后一次更新的时间-单位毫秒
        var lastUpdateTime: Long = 0
        /**
         * The config last read from disk or received from the server. applyCloudConfig compares a
         * new reply against it before it is replaced.
         */
        @JvmField
        var config: ConfigDTO? = null
        /**
         * The in-memory feed list; it is replaced by each feed list reply and cleared only when an
         * openCache-off config deletes the offline folder.
         */
        var feedList: List<FeedVO>? = null
        /**
         * Every loaded detail; fetchDetail appends to it and writeFeedDetails rewrites the whole
         * list to disk after each addition.
         */
        var feedDetails: MutableList<FeedDetailVO>? = null
        var experiments: List<AbTestHitExpVO>? = null
        /**
         * Details whose images are not yet cached; downloadPendingImages drains it into the image
         * cache and then clears it.
         */
        var pendingDetails: MutableList<FeedDetailVO>? = null

        /**
         * Checks the network, then hands requestCloudConfigs to the shared thread pool so the HTTP
         * work leaves the worker thread. An empty VAID is only logged and the request still goes
         * out.
         */
        fun requestCloudControl(appId: String?, isFromReceiver: Boolean) {
            AdLogUtil.Log().d("baobab", "queryCouldConfigs appId = $appId")
            if (!CommonUtils.checkNetworkState()) {
                AdLogUtil.Log().e("baobab", "requestCloudControl net is not available")
                return
            }
            try {
                // 获取配置信息
                if (TextUtils.isEmpty(CommonUtils.getVAID())) {
                    AdLogUtil.Log().e("queryCouldConfigs() -> vaid is null")
                }
                TranssionPoolManager.getInstance().addTask {
                    requestCloudConfigs(appId, isFromReceiver)
                }
            } catch (e: Exception) {
                AdLogUtil.Log().e(Log.getStackTraceString(e))
            }
        }

        /**
         * Starts the H5 zip download with the callback held by DownloadCallbackHolder's shared
         * instance; applyCloudConfig calls this on the UI thread.
         */
        fun downloadMaterials(url: String?) {
            val materialDownloader = DownloadCallbackHolder.DownloadHolder.instance
            AdLogUtil.Log().i("baobab", "start download------")
            ZipDownloader.ZipDownloaderHolder.instance.downloadZip(url, materialDownloader.callback)
        }

        /**
         * Deletes the feed and content image folders under offline_union, each on its own. A
         * missing folder, a failed delete or an exception in the first step does not stop the
         * second, and each result is only logged.
         */
        fun deleteImageCaches() {
            var feedDelete = false
            var contentDelete = false
            try {
                AdLogUtil.Log().i("baobab", "prepare delete feed images")
                // Feed list cover images; the content detail images are removed in the second
                // block.
                val path = FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "offline_union" + File.separator + "feed/img"
                val file = File(path)

                if (file.exists()) {
                    val isDeleted = FileUtil.deleteFile(file)
                    if (isDeleted) {
                        feedDelete = true
                    } else {
                        AdLogUtil.Log().e("deleteFeedImage --> delete root file fail!!")
                    }
                } else {
                    AdLogUtil.Log().e("deleteFeedImage --> root file is not exists, don't delete")
                }
            } catch (e: java.lang.Exception) {
                AdLogUtil.Log().e(Log.getStackTraceString(e))
            }
            if (feedDelete) {
                AdLogUtil.Log().i("baobab", "feed images delete success")
            } else {
                AdLogUtil.Log().i("baobab", "feed images delete failure")
            }
            try {
                AdLogUtil.Log().i("baobab", "prepare delete content images")
                val path = FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "offline_union" + File.separator + "content/img"
                val file = File(path)
                if (file.exists()) {
                    val isDeleted = FileUtil.deleteFile(file)
                    if (isDeleted) {
                        contentDelete = true
                    } else {
                        AdLogUtil.Log().e("deleteContentImage --> delete root file fail!!")
                    }
                } else {
                    AdLogUtil.Log().e("deleteContentImage --> root file is not exists, don't delete")
                }
            } catch (e: java.lang.Exception) {
                AdLogUtil.Log().e(Log.getStackTraceString(e))
            }
            if (contentDelete) {
                AdLogUtil.Log().i("baobab", "content images delete success")
            } else {
                AdLogUtil.Log().i("baobab", "content images delete failure")
            }
        }

        /**
         * 判断缓存配置信息是否过期
         *
         * @return true 表示配置过期，需要请求云控服务器
         */
        fun isConfigExpired(): Boolean {
            // Expired when nothing has been loaded (0) or the gap reaches the interval. abs also
            // expires a timestamp set ahead of the clock. With the 900000 ms default, 10 minutes
            // old is fresh, 15 minutes is expired, and a stamp 20 minutes in the future is expired
            // too.
            return lastUpdateTime == 0L || (abs((System.currentTimeMillis() - lastUpdateTime)) >= requestIntervalMs)
        }

        /**
         * 读取缓存配置信息
         */
        fun readConfigCache() {
            // Loads the decrypted config JSON, restores its update time and its interval and
            // expiry, then decides whether to drop it or refresh it. Runs during WHAT_INIT, so a
            // scheduleCheck from here is queued on the same handler and deduplicated with the one
            // init queues.
            AdLogUtil.Log().i("baobab", "--> readConfig()")
            if (TextUtils.isEmpty(configPath)) {
                configPath =
                    FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "online_union" + File.separator +
                            "union_config_" + CommonUtils.getCurProcessName(context)
            }

            // CommonUtils.bufferRead supplies the stored text; an empty result leaves the fields
            // unchanged and only logs.
            val file = File(configPath)
            val data: String? = CommonUtils.bufferRead(file)
            if (!TextUtils.isEmpty(data)) {
                try {
                    val dataDecoder: String = AesSecretCipher.decrypt(data)
                    val gson = Gson()
                    config = gson.fromJson(dataDecoder, ConfigDTO::class.java)

                    // The stored lastUpdateTime was stamped into the DTO when the server reply was
                    // saved, which is how the refresh timer survives a restart.
                    if (config != null) {
                        lastUpdateTime = config!!.lastUpdateTime
                        val basicJsonVO = config!!.basicJson
                        if (basicJsonVO != null) {
                            // Falls back to 15 minutes and 7 days only for fields that are null;
                            // for example requestIntervalSeconds 600 gives 600000 ms.
                            requestIntervalMs = (config!!.basicJson?.requestIntervalSeconds ?: 15 * 60) * 1000
                            cacheExpireMs = (config!!.basicJson?.cacheExpireDays ?: 7) * 1000 * 60 * 60 * 24
                        }
                    }

                    // Compared with the maximum cache age rather than the refresh interval. A
                    // config 8 days old under a 7-day expiry is discarded and lastUpdateTime is
                    // reset to 0. When parsing gave no config, lastUpdateTime is still 0, so the
                    // gap to now also exceeds the limit and this branch runs.
                    if (abs((lastUpdateTime - System.currentTimeMillis())) >= cacheExpireMs) {
                        AdLogUtil.Log().i("baobab", "readConfig() --> exceeded maxExpiredTime, local cache expires")
                        config = null
                        lastUpdateTime = 0
                        scheduleCheck(false)
                    } else {
                        // A config that is still usable but past its refresh interval, such as 20
                        // minutes old against 15, is kept and a refresh is queued.
                        if (isConfigExpired()) {
                            scheduleCheck(false)
                        }
                    }
                } catch (e: Exception) {
                    AdLogUtil.Log().e(Log.getStackTraceString(e))
                }
            } else {
                AdLogUtil.Log().i("baobab", "readConfig data is null")
            }
        }

        /**
         * 读取缓存信息流列表
         */
        fun readOfflineFeedList() {
            // Loads the cached feed list; a missing file, empty text or a decrypt or parse
            // exception leaves feedList as the empty list set below.
            if (TextUtils.isEmpty(feedListPath)) {
                feedListPath =
                    FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "offline_union" + File.separator +
                            "union_feed_list_" + CommonUtils.getCurProcessName(context)
            }

            // Initial value of the result, kept when nothing is read or the read throws.
            var offlineFeedList: List<FeedVO>? = emptyList()


            if (!TextUtils.isEmpty(feedListPath)) {
                val file = File(feedListPath!!)
                val data: String? = CommonUtils.bufferRead(file)

                if (!TextUtils.isEmpty(data)) {
                    try {
                        val dataDecoder: String = AesSecretCipher.decrypt(data)
                        AdLogUtil.Log().i("baobab", "readOfflineFeedList() -> offlineFeedList data isn't null")
                        val type = object : TypeToken<MutableList<FeedVO?>?>() {}.type
                        offlineFeedList = GsonUtil.fromJson<List<FeedVO>>(dataDecoder, type)
                    } catch (e: java.lang.Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                } else {
                    AdLogUtil.Log().i("baobab", "readOfflineFeedList data is null")
                }
            }

            // Assigned outside the try, so a failed read still replaces any earlier in-memory list
            // with the empty default.
            feedList = offlineFeedList
        }

        /**
         * 读取缓存正文列表
         */
        fun readOfflineFeedDetails() {
            if (TextUtils.isEmpty(feedDetailPath)) {
                feedDetailPath =
                    FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "offline_union" + File.separator +
                            "union_feed_detail_" + CommonUtils.getCurProcessName(context)
            }

            // Starts as a mutable empty list so that, when no file is read, fetchDetail can still
            // append to feedDetails.
            var offlineFeedDetails: MutableList<FeedDetailVO>? = ArrayList()


            if (!TextUtils.isEmpty(feedDetailPath)) {
                val file = File(feedDetailPath!!)
                val data: String? = CommonUtils.bufferRead(file)

                if (!TextUtils.isEmpty(data)) {
                    try {
                        val dataDecoder: String = AesSecretCipher.decrypt(data)
                        AdLogUtil.Log().i("baobab", "readOfflineFeedDetails() -> data isn't null")
                        val type = object : TypeToken<MutableList<FeedDetailVO?>?>() {}.type
                        offlineFeedDetails = GsonUtil.fromJson(dataDecoder, type)
                    } catch (e: java.lang.Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                } else {
                    AdLogUtil.Log().i("baobab", "readOfflineFeedDetails data is null")
                }
            }
            // Replaces feedDetails whether or not a file was read.
            feedDetails = offlineFeedDetails
        }

        /**
         * 读取缓存AB实验信息
         */
        fun readExperimentList() {
            // Loads the cached experiment list in the same way as the feed list; it shares the
            // online_union folder with the config.
            if (TextUtils.isEmpty(experimentPath)) {
                experimentPath =
                    FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "online_union" + File.separator +
                            "union_experiment_" + CommonUtils.getCurProcessName(context)
            }

            // Empty default kept when no file is read or parsing throws.
            var offlineExperiments: List<AbTestHitExpVO>? = emptyList()

            if (!TextUtils.isEmpty(experimentPath)) {
                val file = File(experimentPath!!)
                val data: String? = CommonUtils.bufferRead(file)

                if (!TextUtils.isEmpty(data)) {
                    try {
                        val dataDecoder: String = AesSecretCipher.decrypt(data)
                        AdLogUtil.Log().i("baobab", "readExperimentList() -> data = $dataDecoder")
                        val type = object : TypeToken<MutableList<AbTestHitExpVO?>?>() {}.type
                        offlineExperiments = GsonUtil.fromJson(dataDecoder, type)
                    } catch (e: java.lang.Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                } else {
                    AdLogUtil.Log().i("baobab", "readExperimentList data is null")
                }
            }

            // Replaces experiments whether or not a file was read.
            experiments = offlineExperiments
        }

        /**
         * Turns every non-empty paragraph image URL in pendingDetails into a detail image request
         * tagged with its feed code, then posts the caching to the UI thread. Nothing is posted or
         * cleared when no URL is found, so pending details stay for the next call.
         */
        fun downloadPendingImages() {
            val feedDetailVOList = pendingDetails
            val imageList = mutableListOf<DownImageInfo>()
            if (CollectionUtils.isNotEmpty(feedDetailVOList)) {
                for (detail in feedDetailVOList!!) {
                    // Skips null entries and details without paragraphs.
                    if (detail == null || !CollectionUtils.isNotEmpty(detail.paragraphJson)) continue
                    for (item in detail.paragraphJson!!) {
                        if (TextUtils.isEmpty(item.imgurl)) continue
                        imageList.add(DownImageInfo(
                            item.imgurl,
                            Constants.ImageType.FEED_DETAIL_IMAGE,
                            detail.feedCode))
                    }
                }
            }

            if (!CollectionUtils.isNotEmpty(imageList)) return

            ThreadUtils.runOnUiThread {
                ImageCacheUtil.cacheImageList(imageList)
            }
            // The image list was already copied into imageList, so clearing here does not
            // affect the caching posted to the UI thread.
            pendingDetails?.clear()
        }

        /**
         * Acts on a fresh server config before it replaces this.config, so this.config here is
         * still the previous one. With caching on, it either keeps the current offline data or
         * downloads the new H5 zip and feed list. With caching off, it deletes the whole offline
         * folder. A reply without basicJson changes nothing.
         */
        fun applyCloudConfig(config: ConfigDTO, appId: String?, isFromReceiver: Boolean) {
            val serverConfig = config.basicJson ?: return

            if (serverConfig.openCache) {
                AdLogUtil.Log().i("baobab", "cloudConfig openCache is true")

                // A loop used only as a breakable block: each break means the offline data must be
                // rebuilt, and reaching the end means the current offline data is kept.
                do {
                    // No earlier config to compare against, so the offline data is rebuilt.
                    if (this.config == null) break
                    if (this.config?.basicJson != null) {
                        if (!this.config?.basicJson!!.openCache) break
                        if (config.basicJson?.h5ZipVersion != this.config?.basicJson!!.h5ZipVersion) break
                    }
                    AdLogUtil.Log().i("baobab", "cloudConfig h5ZipVersion is same, isFromReceiver = $isFromReceiver")

                    // Even with an unchanged zip version, a refresh started by the broadcast
                    // receiver reloads the feed list; other refreshes leave the offline data as it
                    // is.
                    if (isFromReceiver) {
                        queryOfflineFeeds(appId, isFromReceiver)
                    } else {
                        AdLogUtil.Log().i("baobab", "cloudConfig isFromReceiver is false, version same don't update offline data")
                    }

                    return
                } while (true)

                // The rebuild needs a zip URL; without one nothing is downloaded and the feed list
                // is not queried either.
                if (!TextUtils.isEmpty(config.basicJson?.h5FeedZipUrl)) {
                    AdLogUtil.Log().i("baobab", "cloudConfig h5ZipVersion is different，and to downloadMaterials")
                    val zipUrl = config.basicJson?.h5FeedZipUrl
                    ThreadUtils.runOnUiThread { downloadMaterials(zipUrl) }
                    queryOfflineFeeds(appId, isFromReceiver)
                }
            } else {
                // The openCache-off branch removes the offline_union folder. The config and
                // experiment files under online_union stay.
                var isDeleted = false

                try {
                    AdLogUtil.Log().i("baobab", "cloudConfig openCache is false")
                    //删除离线缓存文件
                    val path = FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "offline_union" + File.separator
                    val file = File(path)

                    // The delete result, 1 for success and 0 for failure, is reported to
                    // AthenaTracker; a missing folder reports nothing.
                    if (file.exists()) {
                        val delete = FileUtil.deleteFile(file)
                        if (delete) {
                            AthenaTracker.deleteLocalData(false, 1)
                            isDeleted = true
                        } else {
                            AthenaTracker.deleteLocalData(false, 0)
                            AdLogUtil.Log().e("delete root file fail!!")
                        }
                    } else {
                        AdLogUtil.Log().e("root file is not exists, don't delete")
                    }
                } catch (e: java.lang.Exception) {
                    AdLogUtil.Log().e(Log.getStackTraceString(e))
                }

                // The in-memory lists are cleared only when the files were really removed, so
                // memory and disk stay in step.
                if (isDeleted) {
                    feedList = null
                    feedDetails = null
                }
            }
        }

        /**
         * Checks the network on the calling thread, then runs requestOfflineFeeds on the shared
         * pool.
         */
        fun queryOfflineFeeds(appId: String?, isFromReceiver: Boolean) {
            AdLogUtil.Log().d("baobab", "queryCouldConfigs appId = $appId")
            if (!CommonUtils.checkNetworkState()) {
                AdLogUtil.Log().e("baobab", "queryOfflineFeeds net is not available")
                return
            }
            TranssionPoolManager
                .getInstance()
                .addTask { requestOfflineFeeds(appId, isFromReceiver) }
        }

        /**
         * Runs on a pool thread. It reports the trigger (2 for the receiver, 1 otherwise), starts
         * a separate experiments request, and then posts the config request. A success reply
         * updates the refresh timing, stamps device fields into the DTO, applies it, keeps it and
         * persists it.
         */
        fun requestCloudConfigs(appId: String?, isFromReceiver: Boolean) {
            AdLogUtil.Log().i("baobab", "request getCloudConfigs ---> isFromReceiver = $isFromReceiver")

            AthenaTracker.trackDataByConfigReq(if (isFromReceiver) 2 else 1)

            fetchExperiments()

            // A cloudConfigUrl from the previously cached config takes precedence over the default
            // config URL.
            var finalConfigUrl: String? = ServerConfig.getSdkConfigUrl()
            if (config != null && config?.basicJson != null && !TextUtils.isEmpty(config?.basicJson?.cloudConfigUrl)) {
                finalConfigUrl = config?.basicJson?.cloudConfigUrl
            }
            val configRequest = ServerRequest()
                .setListener(object : CommonResponseListener<ConfigResponse>() {
                    override fun onRequestSuccess(statusCode: Int, configResponse: ConfigResponse?) {
                        AdLogUtil.Log()
                            .d("baobab", "requestConfig -> onRequestSuccess statusCode $statusCode")
                        val responseCode = configResponse?.code
                        // Only the business success code counts; other replies are logged and the
                        // timer is left untouched, so the next check retries.
                        if (configResponse != null && responseCode != null && responseCode == Constants.ResponseCode.BUSINESS_SUCCESS_CODE) {
                            try {
                                // Stamped before the DTO is checked, so even a reply without data
                                // pushes the next check back by a full interval.
                                lastUpdateTime = System.currentTimeMillis()
                                val configDTO = configResponse.data
                                if (configDTO != null) {
                                    var openCache = false
                                    var offlineFeedNum = 0

                                    if (configDTO.basicJson != null) {
                                        // For example, 1800 seconds gives 1800000 ms, and 3 days
                                        // gives 3 × 86400000 = 259200000 ms.
                                        requestIntervalMs = configDTO.basicJson!!.requestIntervalSeconds * 1000
                                        cacheExpireMs =
                                            configDTO.basicJson!!.cacheExpireDays * 24 * 60 * 60 * 1000
                                        openCache = configDTO.basicJson!!.openCache
                                        offlineFeedNum = configDTO.basicJson!!.offlineFeedNum
                                    } else {
                                        // Without basicJson the interval returns to 15 minutes,
                                        // while cacheExpireMs keeps its previous value.
                                        requestIntervalMs = 15 * 60 * 1000
                                        AdLogUtil.Log().e("interval parse error")
                                    }
                                    AthenaTracker.trackDataByConfigResponse(
                                        openCache,
                                        requestIntervalMs,
                                        cacheExpireMs,
                                        offlineFeedNum
                                    )
                                    // Saved with the config so that readConfigCache can restore
                                    // the timer after a restart.
                                    configDTO.lastUpdateTime = lastUpdateTime
                                    try { //特殊字段设置
                                        //vaid
                                        configDTO.vaid = CommonUtils.getVAID()

                                        //appid
                                        if (setting != null) configDTO.appId = setting!!.getAppId()

                                        //pkgName
                                        configDTO.pkgName = CoreUtil.getContext().packageName

                                        //udid
                                        configDTO.udid = CommonUtils.getUDID()

                                        //udid type
                                        configDTO.udidType = PreferencesHelper.getInstance().getInt("union_udid_type")
                                    } catch (e: Exception) {
                                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                                    }

                                    //机型
                                    configDTO.phoneModel = CommonUtils.getModel()

                                    //sdk版本
                                    configDTO.sdkVersion = "1.0.3.0"

                                    //语言
                                    configDTO.language = CommonUtils.getSystemLanguage()

                                    configDTO.country = CommonUtils.getCountry()

                                    configDTO.gaid = CommonUtils.getGAID()
                                    configDTO.sdkCode = 10300
                                    // Must run before config is replaced, because applyCloudConfig
                                    // compares the new reply with the old this.config.
                                    applyCloudConfig(configDTO, appId, isFromReceiver)
                                    config = configDTO
                                    // writeConfig serializes the config field, so it runs only
                                    // after that field has been set to the new DTO.
                                    writeConfig()
                                } else {
                                    AdLogUtil.Log()
                                        .i("baobab", "requestConfig -> requestConfig get configDTO is null")
                                }
                            } catch (e: Exception) {
                                AdLogUtil.Log().e(Log.getStackTraceString(e))
                            }
                        } else {
                            AdLogUtil.Log().i(
                                "baobab",
                                "requestConfig ->onRequestSuccess  response is null or response.code is not 0"
                            )
                        }
                    }

                    override fun onRequestError(error: ErrorCode) {
                        AdLogUtil.Log().e("requestConfig -> error code = " + error.errorCode + " , message = " + error.errorMessage)
                    }
                })
                .setPostBody { PostBody.getConfigPostBody(appId) }

            val request = configRequest.setDebug(setting?.isDebug() ?: false)
                .setUrl(finalConfigUrl)
            AdLogUtil.Log().i("baobab", "queryCloudConfig url = " + GslbSdk.getDomain(ServerConfig.getServerUrl() + finalConfigUrl, true))
            request?.netRequestPreExecute(null, null)
        }

        /**
         * Posts the offline feed list request. On success it trims the covers, stores the list in
         * feedList and hands it to saveOfflineFeeds. Failures and non-success codes are reported
         * to AthenaTracker with zero counts.
         */
        fun requestOfflineFeeds(appId: String?, isFromReceiver: Boolean) {
            AthenaTracker.trackByOfflineFeedReq(Constants.CommonConstant.CHANNEL_ID, "")

            val feedRequest = ServerRequest()
                .setListener(object : CommonResponseListener<FeedListResponse>() {
                    override fun onRequestSuccess(statusCode: Int, feedListResponse: FeedListResponse?) {
                        AdLogUtil.Log().d("baobab", "getOfflineFeeds -> onRequestSuccess statusCode $statusCode")
                        if (feedListResponse != null && feedListResponse.code != null && feedListResponse.code == Constants.ResponseCode.BUSINESS_SUCCESS_CODE) {
                            try {
                                var feedVOList = feedListResponse.data
                                if (feedVOList != null && CollectionUtils.isNotEmpty(feedVOList)) {
                                    // keep only the first cover image
                                    for (feedVO in feedVOList) {
                                        // Keeps only the first cover of each feed. For example,
                                        // three URLs become a list holding just the first one, and
                                        // a null first entry becomes an empty string.
                                        if (CollectionUtils.isNotEmpty(feedVO.coverImageUrls) && feedVO.coverImageUrls?.size!! > 1) {
                                            val firstCover: String =
                                                if (feedVO.coverImageUrls?.get(0) == null) "" else feedVO.coverImageUrls?.get(0)!!
                                            feedVO.coverImageUrls?.clear()
                                            feedVO.coverImageUrls?.add(firstCover)
                                        }
                                    }
                                }

                                // Set before saveOfflineFeeds because that method writes feedList,
                                // not its parameter, to disk.
                                feedList = feedVOList
                                // save
                                saveOfflineFeeds(feedVOList, feedListResponse, isFromReceiver)
                            } catch (e: Exception) {
                                AdLogUtil.Log().e(Log.getStackTraceString(e))
                            }
                        } else {
                            // A null reply reports nothing; a reply with a non-success code
                            // reports its code, or -1 when the code is missing.
                            feedListResponse?.apply {
                                AthenaTracker.trackByOfflineDataRes("offline_feed_response", 0, 0, feedListResponse.code
                                        ?: -1, feedListResponse.message, "")
                            }
                        }
                    }

                    override fun onRequestError(error: ErrorCode) {
                        AthenaTracker.trackByOfflineDataRes("offline_feed_response", 0, 0, error.errorCode, error.errorMessage, "")
                        AdLogUtil.Log().e("getOfflineFeeds ->  error code = " + error.errorCode + " , message = " + error.errorMessage)
                    }
                })
                .setPostBody { PostBody.getFeedListBody(appId) }

            // setUrl returns a nullable request, so nothing is sent when it gives null.
            feedRequest.setDebug(setting?.isDebug() ?: false)
                .setUrl(GslbSdk.getDomain(ServerConfig.getServerUrl() + "/contentalliance/dispatch/consumer-not-login/feed/query/queryOfflineFeeds", true))?.let {
                    it.netRequestPreExecute(null, null)
                }

        }

        /**
         * Handles a non-empty feed list. It deletes the old images on the pool, reports the count
         * and the first recExpId, and records the day of the month for receiver-triggered loads.
         * It then caches the cover images and starts the chained detail downloads before writing
         * feedList to disk. An empty list is only reported, with count 0.
         */
        fun saveOfflineFeeds(feedVOList: List<FeedVO>?, feedListResponse: FeedListResponse, isFromReceiver: Boolean) {
            if (CollectionUtils.isNotEmpty(feedVOList)) {
                //delete cached images
                TranssionPoolManager.getInstance().addTask { deleteImageCaches() }

                //上报数据
                AthenaTracker.trackByOfflineDataRes("offline_feed_response",
                        if (feedVOList == null) 0 else feedVOList.size,
                        1,
                        feedListResponse.code ?: -1,
                        feedListResponse.message,
                        feedVOList?.get(0)?.recExpId)

                //update day
                if (isFromReceiver) {
                    //更新下载完成时间
                    PreferencesHelper.saveUpdateDay("config_daily_day_time", Calendar.getInstance().get(Calendar.DATE))
                }

                // After requestOfflineFeeds has trimmed the covers, each feed adds at most one
                // cover image here.
                val imageList: MutableList<DownImageInfo> = mutableListOf()
                if (feedVOList != null && CollectionUtils.isNotEmpty(feedVOList)) {
                    for (item in feedVOList) {
                        if (item != null && CollectionUtils.isNotEmpty(item.coverImageUrls)) {
                            for (coverUrl in item.coverImageUrls!!) {
                                if (TextUtils.isEmpty(coverUrl)) continue
                                imageList.add(DownImageInfo(
                                        coverUrl,
                                        Constants.ImageType.FEED_LIST_IMAGE,
                                        item.feedCode))
                            }
                        }
                    }
                }
                // Posted 500 ms ahead on the UI thread, after the image deletion task was handed
                // to the pool.
                ThreadUtils.runOnUiThreadDelayed({ ImageCacheUtil.cacheImageList(imageList) }, 500L)

                // Feeds without a code are left out, so no DetailLoader is built for them.
                val offlineFeedCodes: MutableList<String> = mutableListOf()
                if (CollectionUtils.isNotEmpty(feedVOList)) {
                    feedVOList?.forEach {
                        if (!TextUtils.isEmpty(it.feedCode)) offlineFeedCodes.add(it.feedCode!!)
                    }
                    AdLogUtil.Log().i("baobab", "getOfflineFeedCodes -> offlineFeedCodes.value = $offlineFeedCodes")
                }

                //query detail
                if (CommonUtils.checkNetworkState() && !offlineFeedCodes.isNullOrEmpty()) {
                    if (CollectionUtils.isNotEmpty(offlineFeedCodes)) {
                        // Builds a singly linked chain of loaders in list order. For codes A, B
                        // and C the chain is A→B→C, and each loader starts the next only when its
                        // own fetch is finished, so one detail request is in flight at a time.
                        var head: DetailLoader? = null
                        var tail: DetailLoader? = null
                        for (feedCode in offlineFeedCodes) {
                            if (head == null) {
                                head = DetailLoader(feedCode)
                                tail = head
                            } else {
                                tail?.next = DetailLoader(feedCode)
                                tail = tail?.next
                            }
                        }


                        // Returns right after the first fetch is queued; the rest of the chain and
                        // the feed list write below run independently.
                        head?.startLoading()
                    }
                } else {
                    AdLogUtil.Log().e("baobab", "queryOfflineFeedDetails net is not available or feedCode size = 0")
                }

                //save feed list
                if (TextUtils.isEmpty(feedListPath)) {
                    feedListPath =
                        FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "offline_union" + File.separator +
                                "union_feed_list_" + CommonUtils.getCurProcessName(context)
                }
                val path = feedListPath
                // Reads the field that the caller has just set, so the file mirrors the in-memory
                // list.
                val list = feedList
                if (!TextUtils.isEmpty(path)) {
                    if (CollectionUtils.isNotEmpty(list)) {
                        try {
                            val gson = Gson()
                            val feedListStr = gson.toJson(list)
                            AdLogUtil.Log().i("baobab", "write feedListStr data")
                            CommonUtils.bufferSave(path!!, AesSecretCipher.encrypt(feedListStr))
                        } catch (e: Exception) {
                            AdLogUtil.Log().e(Log.getStackTraceString(e))
                        }
                    } else {
                        AdLogUtil.Log().i("baobab", "writeFeedList -> feedVOList isEmpty")
                    }
                }
            } else {
                // Empty reply: the count is reported as 0 with status 1, and the cached list file
                // is left alone.
                AthenaTracker.trackByOfflineDataRes("offline_feed_response", 0, 1, feedListResponse.code
                        ?: -1, feedListResponse.message, "")

                AdLogUtil.Log().i("baobab", "getOfflineFeeds ->  response list is empty")
            }
        }

        /************************** 工具方法 **************************/
        fun writeConfig() {
            // Serializes config with Gson, encrypts it, and saves it at the path readConfigCache
            // uses, building that path the same way when it is not yet set. A null config writes
            // nothing.
            if (TextUtils.isEmpty(configPath)) {
                configPath =
                    (FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "online_union" + File.separator
                            + "union_config_" + CommonUtils.getCurProcessName(context))
            }

            val path = configPath
            // A local snapshot, since the field could change while the write is running.
            val config = config
            if (!TextUtils.isEmpty(path)) {
                if (config != null) {
                    try {
                        val gson = Gson()
                        val configStr = gson.toJson(config)
                        AdLogUtil.Log().i("baobab", "writeConfig() data")
                        CommonUtils.bufferSave(path!!, AesSecretCipher.encrypt(configStr))
                    } catch (e: Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                } else {
                    AdLogUtil.Log().i("baobab", "writeConfig -> configDTO is null")
                }
            }
        }

        /**
         * Rewrites the whole detail list each time it is called. Each newly parsed detail
         * therefore rewrites every earlier entry as well, and an empty list leaves the file as it
         * was.
         */
        fun writeFeedDetails() {
            if (TextUtils.isEmpty(feedDetailPath)) {
                feedDetailPath = FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "offline_union" + File.separator + "union_feed_detail_" + CommonUtils.getCurProcessName(context)
            }

            val path = feedDetailPath
            val feedVOList = feedDetails
            if (!TextUtils.isEmpty(path)) {
                if (CollectionUtils.isNotEmpty(feedVOList)) {
                    try {
                        val gson = Gson()
                        val feedDetailStr = gson.toJson(feedVOList)
                        AdLogUtil.Log().i("baobab", "feedDetailStr data is null = " + TextUtils.isEmpty(feedDetailStr))
                        CommonUtils.bufferSave(path!!, AesSecretCipher.encrypt(feedDetailStr))
                    } catch (e: Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                } else {
                    AdLogUtil.Log().i("baobab", "writeFeedDetailList -> feedVOList isEmpty")
                }
            }
        }

        /**
         * Requests the experiment list. On a success code it replaces experiments with the reply
         * data, even when that is empty. The file is rewritten only when the list is non-empty, so
         * an empty reply clears memory but keeps the old file.
         */
        fun fetchExperiments() {
            val request = ServerRequest()
                .setListener(object : CommonResponseListener<ExperimentResponse>() {
                    override fun onRequestSuccess(statusCode: Int, experimentResponse: ExperimentResponse?) {
                        AdLogUtil.Log().d("baobab", "getExperimentsByOneId -> onRequestSuccess statusCode $statusCode")

                        if (experimentResponse != null && experimentResponse.code != null && experimentResponse.code == Constants.ResponseCode.BUSINESS_SUCCESS_CODE) {
                            try {
                                experiments = experimentResponse.data
                                if (CollectionUtils.isNotEmpty(experiments)) {
                                    writeExperiments()
                                } else {
                                    AdLogUtil.Log().i("baobab", "getExperimentsByOneId ->  response list is empty")
                                }
                            } catch (e: Exception) {
                                AdLogUtil.Log().e(Log.getStackTraceString(e))
                            }
                        } else {
                            AdLogUtil.Log().i("baobab", "getExperimentsByOneId ->  code isn't success code")
                        }
                    }

                    override fun onRequestError(error: ErrorCode) {
                        AdLogUtil.Log().e(
                            " getExperimentsByOneId ->  error -> code = " + error.errorCode.toString() + " , message = " + error.errorMessage
                        )
                    }
                })
                .setPostBody(PostBody::getExperimentBody)

            // Sent from the pool thread running requestCloudConfigs, in parallel with the config
            // request; neither waits for the other.
            request.setDebug(setting?.isDebug() ?: false)
                .setUrl(GslbSdk.getDomain(ServerConfig.getServerUrl() + "/contentalliance/dispatch/consumer-not-login/abtest/query/getExperimentsByOneId", true))
                ?.netRequestPreExecute(null, null)
        }

        /**
         * Encrypts and saves the experiment list, building its path the same way
         * readExperimentList does; an empty list writes nothing.
         */
        fun writeExperiments() {
            if (TextUtils.isEmpty(experimentPath)) {
                experimentPath = FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "online_union" + File.separator + "union_experiment_" + CommonUtils.getCurProcessName(context)
            }

            val path = experimentPath
            val abTestVOList = experiments
            if (!TextUtils.isEmpty(path)) {
                if (CollectionUtils.isNotEmpty(abTestVOList)) {
                    try {
                        val gson = Gson()
                        val experimentStr = gson.toJson(abTestVOList)
                        AdLogUtil.Log().i("baobab", "experimentStr data is null = " + TextUtils.isEmpty(experimentStr))
                        CommonUtils.bufferSave(path!!, AesSecretCipher.encrypt(experimentStr))
                    } catch (e: Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                } else {
                    AdLogUtil.Log().i("baobab", "writeExperimentList -> experimentStr isEmpty")
                }
            }
        }

        /**
         * Registered with LocalBroadcastManager during WHAT_INIT; the feed list download end
         * broadcast triggers caching of any pending detail images.
         */
        inner class LocalReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if ("download_feed_list_end" == intent.action) {
                    AdLogUtil.Log().i("baobab", "--->  LocalReceiver")
                    downloadPendingImages()
                }
            }
        }

        /**
         * One link in the sequential detail chain for a single feed code. next points to the
         * loader to start afterwards.
         */
        inner class DetailLoader(val feedCode: String?) {

            /**
             * Null until startLoading runs, which makes onTaskDone a no-op for a loader that never
             * started.
             */
            var pendingCount: AtomicInteger? = null

            var next: DetailLoader? = null

            /**
             * An empty feed code skips straight to the next loader. Otherwise the count is set to
             * 1 and the fetch is queued on the shared pool.
             */
            fun startLoading() {
                if (TextUtils.isEmpty(feedCode)) {
                    next?.startLoading()
                    return
                }

                pendingCount = AtomicInteger(1)
                TranssionPoolManager.getInstance().addTask { fetchDetail(feedCode, false) }
            }

            /**
             * Advances the chain once the count reaches 0. With the count at 1, one call starts
             * next; any further calls take it below 0 and start nothing.
             */
            fun onTaskDone() {
                if (pendingCount == null) {
                    return
                }

                if (pendingCount!!.decrementAndGet() > 0) return

                if (next != null) next!!.startLoading()
            }

            /**
             * The first attempt passes isRetry false, and any failure retries once with true.
             */
            fun fetchDetail(feedCode: String?, isRetry: Boolean) {
                // Makes sure feedDetails and pendingDetails exist, picks the OSS domain, and
                // issues the detail GET with a timezone header. An ossDomain in the cached config
                // overrides the default. For code X1 the URL is the domain followed by
                // content/json/X1/X1.json.
                AthenaTracker.trackByOfflineDetailReq(feedCode)

                // An existing non-empty list is kept and appended to. Nothing here removes an
                // earlier entry with the same feedCode, so loading that feed again adds a second
                // entry.
                if (!CollectionUtils.isNotEmpty(feedDetails)) {
                    feedDetails = mutableListOf()
                }
                if (!CollectionUtils.isNotEmpty(pendingDetails)) {
                    pendingDetails = mutableListOf()
                }

                var finalOssDomain: String? = ServerConfig.getOssUrl()
                if (this@UnionCache.config != null && this@UnionCache.config?.basicJson != null && !TextUtils.isEmpty(this@UnionCache.config?.basicJson?.ossDomain)) {
                    finalOssDomain = this@UnionCache.config?.basicJson?.ossDomain
                }
                HttpClient.get().log(setting?.isDebug() ?: false)
                    .connectTimeout(Constants.CommonConstant.TIMEOUT_IN_MILLIS).readTimeout(Constants.CommonConstant.TIMEOUT_IN_MILLIS)
                    .url("$finalOssDomain" + "content/json/" + feedCode + File.separator + feedCode + ".json")
                    .addHeader("Accept-Timezone", CommonUtils.getTimeZone())
                    .build().execute(DetailResponseCallback(feedCode, this@UnionCache, isRetry, this@DetailLoader, finalOssDomain))
            }

            /**
             * Handles one detail reply and decides whether the chain advances now, after a single
             * retry, or through the retry's own callback. It carries the loader and the retry
             * flag.
             */
            inner class DetailResponseCallback(private val feedCode: String?, private val cache: UnionCache, private val isRetry: Boolean, private val loader: DetailLoader, private val finalOssDomain: String?) : StringCallback(true) {
                /**
                 * A TypeToken subclass that captures the generic paragraph list type for Gson.
                 */
                private inner class ParagraphListType : TypeToken<List<ParagraphJsonVO?>?>()
                override fun onSuccess(statusCode: Int, response: String) {
                    if (TextUtils.isEmpty(response)) {
                        return
                    }

                    /**
                     * Set only when this callback issued the retry, so the finally block leaves
                     * advancing the chain to the retry's callback.
                     */
                    var retrying = false
                    try {
                        val feedDetailResponse: FeedDetailResponse? =
                            GsonUtil.fromJson(response, FeedDetailResponse::class.java)
                        // The data field is parsed a second time into the paragraph list.
                        if (feedDetailResponse != null && feedDetailResponse.code != null && feedDetailResponse.code == Constants.ResponseCode.BUSINESS_SUCCESS_CODE) {
                            AdLogUtil.Log().i("baobab", "-------------------getOfflineFeedDetails code = 0")
                            AthenaTracker.trackByOfflineDataRes(
                                "offline_detail_response", 1, 1,
                                feedDetailResponse.code!!, feedDetailResponse.message, ""
                            )
                            val paragraphJsonVOList: MutableList<ParagraphJsonVO>? = GsonUtil.fromJson(
                                feedDetailResponse.data, ParagraphListType().type
                            )
                            // A success reply with no paragraphs adds nothing, and the chain still
                            // advances in finally.
                            if (CollectionUtils.isNotEmpty(paragraphJsonVOList)) {
                                val feedDetailVO = FeedDetailVO()
                                feedDetailVO.feedCode = feedCode
                                feedDetailVO.paragraphJson = paragraphJsonVOList

                                feedDetails?.add(feedDetailVO)

                                // Persisted before the detail is queued for image caching, so the
                                // file holds the detail even if image caching is delayed.
                                writeFeedDetails()
                                pendingDetails!!.add(feedDetailVO)
                            }
                        } else {
                            AdLogUtil.Log()
                                .i("baobab", "-------------------getOfflineFeedDetails feedDetailResponse is null or code isn't 0")
                            // Flushes images that earlier details have already queued before the
                            // retry or the move to the next feed.
                            cache.downloadPendingImages()
                            if (!isRetry) {
                                loader.fetchDetail(feedCode, true)
                                retrying = true
                            }

                            if (feedDetailResponse != null) {
                                AthenaTracker.trackByOfflineDataRes("offline_detail_response", 0, 0, feedDetailResponse.code!!,
                                        feedDetailResponse.message, "")
                            }
                        }
                    } catch (e: Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    } finally {
                        // Runs on every parsed outcome except one that issued the retry, which
                        // advances the chain itself, so the chain advances even when parsing throws.
                        if (!retrying) loader.onTaskDone()
                    }
                }

                /**
                 * Network failure path: it flushes pending images, retries once with isRetry true
                 * or advances the chain, and reports the HTTP status and body to AthenaTracker.
                 */
                override fun onFailure(statusCode: Int, response: String, throwable: Throwable) {
                    AdLogUtil.Log().e(" -------------------getOfflineFeedDetails  222 ->  error -> statusCode = $statusCode , response = $response , finalOssDomain = $finalOssDomain , feedCode = $feedCode")
                    cache.downloadPendingImages()
                    // The first failure retries; the retry's outcome advances the chain, so a failing
                    // retry advances it without retrying again.
                    if (!isRetry) {
                        loader.fetchDetail(feedCode, true)
                    } else {
                        loader.onTaskDone()
                    }
                    AthenaTracker.trackByOfflineDataRes("offline_detail_response", 0, 0, statusCode, response, "")
                }

            }
        }

    }
}
