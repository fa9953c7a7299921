/*
 * Hosts a feed web page in a WebView: the list page, or a detail page when a detail URL is passed
 * in the arguments. On creation it registers with ActivityStack and listens for connectivity
 * changes. Once the view exists it obtains a WebView, exposes a JavaScript bridge, and loads the
 * remote H5 address or, when offline, a page unpacked under the app's "offline_union" directory.
 * While offline, CustomWebViewClient rewrites each request onto the asset-loader domain so that
 * SdcardStoragePathHandler and handlePic can answer it from local files, with
 * tempShouldInterceptUrl passing the rewritten URL between them. onDestroy undoes the
 * registration, receiver and WebView set-up made in onCreate and initWebView.
 */
package com.cloud.baobabsland.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.webkit.WebViewAssetLoader
import com.cloud.baobabsland.R
import com.cloud.baobabsland.athena.AthenaTracker
import com.cloud.baobabsland.bean.response.ConfigDTO
import com.cloud.baobabsland.bean.response.FeedDetailVO
import com.cloud.baobabsland.bean.response.FeedVO
import com.cloud.baobabsland.constant.ServerConfig
import com.cloud.baobabsland.manager.ActivityStack
import com.cloud.baobabsland.manager.TickCountDownTimer
import com.cloud.baobabsland.utils.AdLogUtil
import com.cloud.baobabsland.utils.CollectionUtils
import com.cloud.baobabsland.utils.CommonUtils
import com.cloud.baobabsland.utils.FileUtil
import com.cloud.baobabsland.utils.PreferencesHelper
import com.cloud.baobabsland.utils.ThreadUtils
import com.cloud.baobabsland.webview.ActionWebView
import com.cloud.baobabsland.webview.CoreJsBridge
import com.cloud.baobabsland.webview.WebViewAction
import com.cloud.baobabsland.webview.WebViewManager
import com.cloud.baobabsland.webview.view.WebViewLayout
import com.cloud.baobabsland.webview.view.WebViewProgress
import com.cloud.baobabsland.worker.UnionWorker
import com.google.gson.Gson
import com.transsion.core.CoreUtil
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Implements WebViewAction so the shared complete and error status handling runs on this
 * fragment's webViewGroup.
 */
internal class FeedsFragment : Fragment(), WebViewAction {
    companion object {
        /**
         * Global JavaScript object name under which setJsHelper exposes the bridge; onDestroy uses
         * the same name to remove it.
         */
        const val jsName = "login"
        /**
         * Stores the URL under "feed_detail_url", the key onAttach reads back; a null or empty URL
         * makes the fragment show the list page.
         */
        fun newInstance(url: String?): FeedsFragment {
            val fragment = FeedsFragment()
            val bundle = Bundle()
            bundle.putString("feed_detail_url", url)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * File name of the offline entry page inside the unpacked feed_zip directory.
     */
    private val indexPage = "index.html"
    /**
     * Empty means the list page; otherwise this is the detail page to load. It also selects the 1
     * or 2 value passed to the trackers.
     */
    private var detailUrl: String = ""
    /**
     * Set in onAttach and used as the base for the load timings sent to AthenaTracker and the log.
     */
    var startTime = 0L
    var webView: ActionWebView? = null
    /**
     * Last URL rewritten by shouldInterceptRequest; handlePic reads it to choose the image
     * directory.
     */
    private var tempShouldInterceptUrl = ""
    private var netBroadcastReceiver: NetBroadcastReceiver? = null
    /**
     * Created in onCreate with 3000 ms in total and 1000 ms ticks; showNetTip starts it so the
     * offline banner hides again.
     */
    private var netCountDownTimer: TickCountDownTimer? = null

    /**
     * The detail URL is read here, before onCreate checks it. The back callback is bound to this
     * fragment's lifecycle, so it stops receiving presses once the fragment is destroyed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        startTime = System.currentTimeMillis()
        arguments?.let {
            detailUrl = it.getString("feed_detail_url", "")
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The contains check keeps a fragment from being listed twice.
        if (!ActivityStack.fragments.contains(this)) {
            ActivityStack.fragments.add(this)
        }
        // Only the first fragment created while ActivityStack.exiting is false sets keepFirst:
        // true when hosted by FeedsActivity, false otherwise. onDestroy clears both flags once the
        // last fragment leaves the list. The load type is tracked only for the list page.
        if (requireActivity() is FeedsActivity) {
            if (!ActivityStack.exiting) {
                ActivityStack.keepFirst = true
                ActivityStack.exiting = true
            }
            if (TextUtils.isEmpty(detailUrl)) {
                AthenaTracker.mediaLoadType(1)
            }
        } else {
            if (!ActivityStack.exiting) {
                ActivityStack.keepFirst = false
                ActivityStack.exiting = true
            }
            if (TextUtils.isEmpty(detailUrl)) {
                AthenaTracker.mediaLoadType(2)
            }
        }
        // The receiver registered here is unregistered in onDestroy, so the two calls stay paired
        // across these callbacks.
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        netBroadcastReceiver = NetBroadcastReceiver(this)
        requireContext().registerReceiver(netBroadcastReceiver, filter)
        netCountDownTimer = TickCountDownTimer(3000, 1000)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.union_fragment_baobab_feeds, container, false)
    }

    private var noNetGroup: View? = null
    private var closeNoNetIv: ImageView? = null
    /**
     * The views are looked up before initWebView, whose clients and progress callbacks use
     * webViewGroup and webViewProgress.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        noNetGroup = view.findViewById(R.id.noNetGroup)
        closeNoNetIv = view.findViewById(R.id.closeTips)
        webViewGroup = view.findViewById(R.id.webViewGroup)
        webViewProgress = view.findViewById(R.id.webViewProgress)
        initWebView(view)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(view: View?) {
        view ?: return
        try {
            val layout = view.findViewById<FrameLayout>(R.id.wv_webView)
            webView = WebViewManager.obtain(requireContext())
            layout!!.addView(webView)
        } catch (e: Exception) {
            AdLogUtil.Log().e(Log.getStackTraceString(e))
            try {
                requireActivity().finish()
            } catch (e0: Exception) {
                AdLogUtil.Log().e(Log.getStackTraceString(e0))
            }
        }
        webView ?: return
        try {
            setJsHelper()
        } catch (e: Exception) {
            AdLogUtil.Log().e(Log.getStackTraceString(e))
        }
        // The worker is given the application context each time it is used here and in the bridge.
        UnionWorker.Holder.worker.apply {
            context = CoreUtil.getContext()
        }.let {
            if (!it.isReady()) {
                webView?.loadUrl("about:blank")
                return@initWebView
            }
        }
        webView?.settings?.apply {
            javaScriptEnabled = true
            defaultTextEncodingName = "UTF-8"
            setNeedInitialFocus(true)
            displayZoomControls = false
            useWideViewPort = true
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
        }
        webView?.apply {
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            webViewClient = CustomWebViewClient()
            webChromeClient = CustomWebChromeClient()
        }
        AdLogUtil.Log()
            .i("baobab", "init webView time is : " + (System.currentTimeMillis() - startTime))
        // The timing is recorded just before loadUrl chooses between online and offline loading.
        AthenaTracker.trackLoadUrlBefore(startTime)
        loadUrl()
    }

    /**
     * Teardown order: the page is stopped and JavaScript disabled before the bridge is removed and
     * the WebView destroyed. Exceptions from those last two steps are only logged. The
     * ActivityStack flags are reset only when no fragment remains registered.
     */
    override fun onDestroy() {
        if (ActivityStack.fragments.contains(this)) {
            ActivityStack.fragments.remove(this)
        }
        if (ActivityStack.fragments.isEmpty()) {
            ActivityStack.exiting = false
            ActivityStack.keepFirst = false
        }
        webView?.let {
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.webChromeClient = null
            it.loadUrl("about:blank")
            it.clearHistory()
            it.removeAllViews()
            try {
                it.removeJavascriptInterface(jsName)
                it.destroy()
            } catch (e: Exception) {
                AdLogUtil.Log().d("baobab", Log.getStackTraceString(e))
            }
        }
        netBroadcastReceiver?.let {
            requireContext().unregisterReceiver(it)
        }
        netCountDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * The page calls bridge methods on a background thread. Methods that touch views or the
     * activity therefore post their work with ThreadUtils.runOnUiThread, while the data getters
     * return their result directly on the calling thread.
     */
    private fun setJsHelper() {
        webView?.addJavascriptInterface(object : CoreJsBridge() {
            @JavascriptInterface
            fun closePage() {
                ThreadUtils.runOnUiThread {
                    try {
                        requireActivity().finish()
                    } catch (e: Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                }
            }

            @JavascriptInterface
            override fun getSystemInfo(): String {
                return ""
            }

            // Finishes every activity tracked by ActivityStack.
            @JavascriptInterface
            fun backHomePage() {
                ThreadUtils.runOnUiThread {
                    try {
                        ActivityStack.finishAll()
                    } catch (e: Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                }
            }

            // An event with an empty name or payload is dropped without being tracked.
            @JavascriptInterface
            fun trackDataForHtml(eventName: String?, jsonObject: String?) {
                ThreadUtils.runOnUiThread {
                    try {
                        if (TextUtils.isEmpty(eventName)) {
                            return@runOnUiThread
                        }
                        if (TextUtils.isEmpty(jsonObject)) {
                            return@runOnUiThread
                        }
                        AthenaTracker.trackDataForHtml(eventName, jsonObject)
                    } catch (e: Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                }
            }

            @JavascriptInterface
            fun showNetTips() {
                ThreadUtils.runOnUiThread {
                    try {
                        showNetTip()
                    } catch (e: Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                }
            }

            // Runs on the bridge thread and only records the time elapsed since startTime.
            @JavascriptInterface
            fun webViewLoadFinish() {
                try {
                    AthenaTracker.trackWebViewLoadFinish(startTime)
                } catch (e: Exception) {
                    AdLogUtil.Log().e(Log.getStackTraceString(e))
                }
            }

            // Runs on the bridge thread and uses the same network check that loadUrl uses.
            @JavascriptInterface
            fun isNetConnected(): Boolean {
                return CommonUtils.checkNetworkState()
            }


            // WebView navigation must run on the UI thread, so the history check and goBack are
            // posted there.
            @JavascriptInterface
            override fun goBack() {
                ThreadUtils.runOnUiThread {
                    if (webView != null && webView!!.canGoBack()) {
                        webView!!.goBack()
                    }
                }
            }

            // Returns the cached config as JSON, and the return inside let exits this method. When
            // the cache exists but holds no config, the result is "" without any fallback. Only a
            // null cache or an exception leads to a ConfigDTO built from device identifiers, the
            // app id and the persisted "union_udid_type". "" is returned if neither path produces
            // JSON.
            @JavascriptInterface
            fun feedConfig(): String {
                try {
                    val data = UnionWorker.Holder.worker.apply {
                        context = CoreUtil.getContext()
                    }.cache
                    data?.let {
                        return it.config?.let { config -> Gson().toJson(config) } ?: ""
                    }
                } catch (e: Exception) {
                    AdLogUtil.Log().e(Log.getStackTraceString(e))
                }

                AdLogUtil.Log().e("js feedConfig() -> data is null")

                try {
                    val config = ConfigDTO().apply {
                        phoneModel = CommonUtils.getModel()
                        sdkVersion = "1.0.3.0"
                        sdkCode = 10300
                        UnionWorker.Holder.worker.apply {
                            context = CoreUtil.getContext()
                        }.setting?.let {
                            appId = it.getAppId()
                        }
                        pkgName = CoreUtil.getContext().packageName
                        language = CommonUtils.getSystemLanguage()
                        country = CommonUtils.getCountry()
                        gaid = CommonUtils.getGAID()
                        vaid = CommonUtils.getVAID()
                        udid = CommonUtils.getUDID()
                    }
                    config.udidType = PreferencesHelper.getInstance().getInt("union_udid_type")
                    return Gson().toJson(config)
                } catch (e: Exception) {
                    AdLogUtil.Log().e(Log.getStackTraceString(e))
                }
                return ""
            }

            // Returns "" when the cache is null or the filter yields nothing. toMutableList gives
            // handleJsData its own list, so its removals leave the cached list untouched.
            @JavascriptInterface
            fun getFeedsList(): String {
                try {
                    val data = UnionWorker.Holder.worker.apply {
                        context = CoreUtil.getContext()
                    }.cache
                    data?.let {
                        return handleJsData(it.feedList?.toMutableList(), it.feedDetails)
                    }
                } catch (e: Exception) {
                    AdLogUtil.Log().e(Log.getStackTraceString(e))
                }

                AdLogUtil.Log().e("js getFeedsList() -> data is null")
                return ""
            }

            // Drops feeds that have no matching detail entry
            private fun handleJsData(feedList: MutableList<FeedVO>?, feedDetails: List<FeedDetailVO>?): String {
                try {
                    val startTime = System.currentTimeMillis()
                    // Both lists must be non-empty; otherwise "" is returned even when feeds
                    // exist. Each feed is compared against the details in order and removed only
                    // when the last detail is reached without a match. Example: feeds A, B, C and
                    // details A, C keep A at index 0, remove B at index 1, keep C at index 1, and
                    // return the JSON of [A, C].
                    if (CollectionUtils.isNotEmpty(feedList) && CollectionUtils.isNotEmpty(feedDetails)) {
                        val iterator = feedList?.iterator()
                        while (iterator?.hasNext() == true) {
                            val next = iterator.next()
                            for (idx in feedDetails!!.indices) {
                                if (next.feedCode == feedDetails[idx].feedCode) {
                                    break
                                } else {
                                    if (idx == feedDetails.size - 1) {
                                        iterator.remove()
                                    }
                                }
                            }
                        }

                        AdLogUtil.Log()
                            .i("baobab", "-------------time = " + (System.currentTimeMillis() - startTime) + " ,  size = " + feedList?.size)
                        return Gson().toJson(feedList)
                    }
                    return ""
                } catch (e: Exception) {
                    AdLogUtil.Log().e(Log.getStackTraceString(e))
                    // After an exception, the list is serialized as far as it was filtered.
                    return Gson().toJson(feedList)
                }
            }

            // Linear search for the first detail whose feedCode equals the argument. Returns ""
            // for an empty code, a missing cache or no match.
            @JavascriptInterface
            fun getFeedsDetail(feedCode: String?): String {
                try {
                    if (TextUtils.isEmpty(feedCode)) {
                        return ""
                    }
                    var feedDetail: FeedDetailVO? = null
                    val data = UnionWorker.Holder.worker.apply {
                        context = CoreUtil.getContext()
                    }.cache
                    val feedDetails = data?.feedDetails
                    feedDetails?.let {
                        if (CollectionUtils.isNotEmpty(it)) {
                            for (item in it) {
                                if (feedCode == item.feedCode) {
                                    feedDetail = item
                                    break
                                }
                            }
                        }
                    }
                    if (feedDetail != null) {
                        return Gson().toJson(feedDetail)
                    }
                } catch (e: Exception) {
                    AdLogUtil.Log().e(Log.getStackTraceString(e))
                    AdLogUtil.Log().e("js getFeedsDetail() -> data is null")
                    return ""
                }
                return ""
            }

            // Returns "" when the cache is missing or holds no experiments.
            @JavascriptInterface
            fun getExperimentList(): String {
                try {
                    val data = UnionWorker.Holder.worker.apply {
                        context = CoreUtil.getContext()
                    }.cache ?: return ""
                    val experiments = data.experiments
                    if (CollectionUtils.isNotEmpty(experiments)) {
                        return Gson().toJson(experiments)
                    }
                } catch (e: Exception) {
                    AdLogUtil.Log().e(Log.getStackTraceString(e))
                }
                return ""
            }

            // The URL is checked on the calling thread before anything is posted. An accepted URL
            // starts FeedsActivity in a new task and is passed as the "feed_detail_url" extra, the
            // same key newInstance uses.
            @JavascriptInterface
            fun openNewWebView(url: String?) {
                if (TextUtils.isEmpty(url) || !isFeedPageUrl(url)) return
                ThreadUtils.runOnUiThread {
                    try {
                        val intent = Intent(requireContext(), FeedsActivity::class.java)
                        intent.putExtra("feed_detail_url", url)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        AdLogUtil.Log().i("baobab", "openNewWebView url = $url")
                    } catch (e: Exception) {
                        AdLogUtil.Log().e(Log.getStackTraceString(e))
                    }
                }
            }
        }, jsName)
    }

    private fun isFeedPageUrl(url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        if (scheme != "https" && scheme != "http") return false
        val host = uri.host ?: return false
        return host.equals("appassets.androidplatform.net", true) ||
            host.equals(Uri.parse(ServerConfig.getH5Url()).host, true)
    }

    /**
     * Does nothing once the user has closed the tip, because that choice is persisted under
     * "is_close_net_tips". Tracking uses 1 for the list page and 2 for a detail page. Each call
     * replaces the timer listener and starts the timer, whose finish hides the banner again.
     */
    private fun showNetTip() {
        if (PreferencesHelper.getInstance().getBoolean("is_close_net_tips", false)) return
        if (!(noNetGroup == null || closeNoNetIv == null)) {
            AthenaTracker.trackShowNetTip(if (TextUtils.isEmpty(detailUrl)) 1 else 2)
            try {
                noNetGroup?.visibility = View.VISIBLE
                closeNoNetIv?.setOnClickListener {
                    AthenaTracker.trackCloseNetTip(if (TextUtils.isEmpty(detailUrl)) 1 else 2)
                    PreferencesHelper.getInstance().putBoolean("is_close_net_tips", true)
                    noNetGroup?.visibility = View.GONE
                }

                netCountDownTimer?.listener = object : TickCountDownTimer.TickListener {
                    override fun onTick(millisUntilFinished: Long) {
                        AdLogUtil.Log().i("baobab", "------onTick ------$millisUntilFinished")
                    }

                    override fun onFinish() {
                        noNetGroup?.visibility = View.GONE
                    }
                }
                netCountDownTimer?.start()
            } catch (e: Exception) {
                AdLogUtil.Log().e(Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Steps back through the WebView history first and finishes the activity only when there is
     * nothing left to go back to.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            try {
                if (webView != null && webView!!.canGoBack()) {
                    webView?.goBack()
                } else {
                    requireActivity().finish()
                }
            } catch (e: Exception) {
                AdLogUtil.Log().e(Log.getStackTraceString(e))
            }
        }
    }

    inner class CustomWebViewClient : WebViewClient() {
        /**
         * Directory prefix with a trailing separator. The asset-loader prefixes below are absolute
         * file-system paths under it, so a rewritten URL's path names the file's location
         * directly.
         */
        private val indexPathSeparator =
            FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "offline_union" + File.separator

        private val indexPath =
            FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator + "offline_union"

        /**
         * Each prefix maps to SdcardStoragePathHandler, which receives the part of the path after
         * the matched prefix. Example: a path ending ".../offline_union/feed/img/a.png" matches
         * the feed/img prefix, and the handler receives "a.png". A path under "feed_zip/static/"
         * also matches the broader "feed_zip/" prefix.
         */
        private val assetLoader = WebViewAssetLoader.Builder()
            .setDomain("appassets.androidplatform.net")
            .setHttpAllowed(true)
            .addPathHandler(indexPathSeparator + "feed_zip" + File.separator, SdcardStoragePathHandler())
            .addPathHandler(indexPathSeparator + "feed_zip/static/", SdcardStoragePathHandler())
            .addPathHandler(indexPathSeparator + "content/img" + File.separator, SdcardStoragePathHandler())
            .addPathHandler(indexPathSeparator + "feed/img" + File.separator, SdcardStoragePathHandler())
            .build()

        // When offline, requests are rewritten to local files served through the asset loader
        override fun shouldInterceptRequest(webView: WebView, request: WebResourceRequest): WebResourceResponse? {
            AdLogUtil.Log().i("baobab", " network status --> " + CommonUtils.checkNetworkState())
            // WebResourceRequest and its url exist only from API 21, hence the version check.
            // Online requests skip the rewriting and take the default handling.
            if (!CommonUtils.checkNetworkState() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                var beforeHandlerUrl: String = request.url.toString()
                AdLogUtil.Log().i("baobab", "before url = $beforeHandlerUrl")
                val beforeHandlerUrlLow: String = beforeHandlerUrl.lowercase(Locale.ROOT)
                if (beforeHandlerUrlLow.contains(".png") || beforeHandlerUrlLow.contains(".jpg")) {
                    beforeHandlerUrl =
                        "https://appassets.androidplatform.net" + indexPath + request.url.path
                } else if (beforeHandlerUrl.contains("#/detail")) {
                    val resultUrl = beforeHandlerUrl.substring(beforeHandlerUrl.indexOf("#/detail"))
                    beforeHandlerUrl =
                        "https://appassets.androidplatform.net" + indexPathSeparator + "feed_zip/index.html" + resultUrl
                } else if (beforeHandlerUrl.contains("#/media")) {
                    val resultUrl = beforeHandlerUrl.substring(beforeHandlerUrl.indexOf("#/media"))
                    beforeHandlerUrl =
                        "https://appassets.androidplatform.net" + indexPathSeparator + "feed_zip/index.html" + resultUrl
                } else if (!beforeHandlerUrl.contains(".html")) {
                    beforeHandlerUrl = "https://appassets.androidplatform.net" + indexPathSeparator + "feed_zip" + request.url.path
                }
                // handlePic reads the field during this call, so parallel requests take turns.
                synchronized(this@FeedsFragment) {
                    tempShouldInterceptUrl = beforeHandlerUrl
                    AdLogUtil.Log().i("baobab", "after  url = $beforeHandlerUrl")
                    return assetLoader.shouldInterceptRequest(Uri.parse(beforeHandlerUrl))
                }
            }
            return super.shouldInterceptRequest(webView, request)
        }

        /**
         * The progress bar is shown only for the H5 start page or the local index, not for other
         * navigations.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            webViewProgress?.let {
                if (ServerConfig.getH5Url() == url || url?.contains("feed_zip/index.html") == true) {
                    webViewProgress?.show()
                }
            }
        }

        /**
         * showComplete runs for every finished page. The progress bar hides only for the same two
         * pages that showed it.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            showComplete()
            webViewProgress?.let {
                if (ServerConfig.getH5Url() == url || url?.contains("feed_zip/index.html") == true) {
                    webViewProgress?.hide()
                }
            }
        }

        /**
         * Legacy callback. From API 23 it returns at once, and main-frame errors are shown by the
         * request-based overload below. The error layout is posted to the UI thread after a 200 ms
         * delay.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return
            }
            ThreadUtils.runOnUiThreadDelayed({
                showError(object : WebViewLayout.OnReloadListener {
                    override fun onReload(layout: WebViewLayout) {
                        webView?.reload()
                    }
                })
            }, 200)
        }

        /**
         * Only main-frame failures show the error layout; failed subresources such as images are
         * ignored. Reload re-requests the current page instead of calling loadUrl, so the online
         * or offline choice is not made again.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request != null && request.isForMainFrame) {
                    ThreadUtils.runOnUiThreadDelayed({
                        showError(object : WebViewLayout.OnReloadListener {
                            override fun onReload(layout: WebViewLayout) {
                                webView?.reload()
                            }
                        })
                    }, 200)
                }
            }
        }
    }

    inner class CustomWebChromeClient : WebChromeClient() {
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {

            return super.onJsAlert(view, url, message, result)
        }

        /**
         * Progress is forwarded only while the WebView shows the H5 start page or the local index.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (ServerConfig.getH5Url() == view?.url || view?.url?.contains("feed_zip/index.html") ==
                true) {
                webViewProgress?.setProgress(newProgress)
            }

        }
    }

    /**
     * Serves files of the offline package from app storage.
     */
    inner class SdcardStoragePathHandler : WebViewAssetLoader.PathHandler {
        /**
         * The base directory is always feed_zip, and filePath is the part after the matched
         * prefix. The MIME type comes from the extension, with "application/javascript" for js
         * when the platform map has none. jpg and png files, in any letter case, go to handlePic.
         * Anything else is read from feed_zip, and a missing file yields null, so the request is
         * not answered locally.
         */
        override fun handle(filePath: String): WebResourceResponse? {
            val indexPath: String = FileUtil.getAppFilePath(
                CoreUtil.getContext()
            ) + File.separator + "offline_union" + File.separator + "feed_zip" + File.separator
            AdLogUtil.Log().i("baobab", "SdcardStoragePathHandler --> filePath = $filePath")
            val fileExtensionFromUrl =
                MimeTypeMap.getFileExtensionFromUrl(filePath)
            var webResource: WebResourceResponse? = null
            var mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(fileExtensionFromUrl)
            if (mimeType == null && "js" == fileExtensionFromUrl) {
                mimeType = "application/javascript"
            }
            if (fileExtensionFromUrl != null && (fileExtensionFromUrl.lowercase(Locale.ROOT) == "jpg" || fileExtensionFromUrl.lowercase(Locale.ROOT) == "png")) {
                return handlePic(indexPath, mimeType, filePath)
            }
            try {
                webResource = WebResourceResponse(mimeType, "UTF-8", FileInputStream(indexPath + filePath))
            } catch (ignored: Exception) {

            }
            return webResource
        }
    }

    /**
     * Chooses the image directory from tempShouldInterceptUrl, not from filePath. "/feed/img/"
     * wins over "/content/img/", and with neither the feed_zip base passed in is kept. Example:
     * after ".../offline_union/feed/img/a.png" was stored, filePath "a.png" reads
     * offline_union/feed/img/a.png. A missing file returns null.
     */
    private fun handlePic(indexPathSeparator: String, mimeType: String?, filePath: String): WebResourceResponse? {
        var webResource: WebResourceResponse? = null
        var indexPath = indexPathSeparator
        if (!TextUtils.isEmpty(tempShouldInterceptUrl) && tempShouldInterceptUrl.contains("/feed/img/")) {
            indexPath = FileUtil.getAppFilePath(
                CoreUtil.getContext()
            ) + File.separator + "offline_union" + File.separator + "feed/img" + File.separator
        } else if (!TextUtils.isEmpty(tempShouldInterceptUrl) && tempShouldInterceptUrl.contains("/content/img/")) {
            indexPath = FileUtil.getAppFilePath(
                CoreUtil.getContext()
            ) + File.separator + "offline_union" + File.separator + "content/img" + File.separator
        }
        try {
            webResource = WebResourceResponse(mimeType, "UTF-8", FileInputStream(indexPath + filePath))
        } catch (ignored: Exception) {
        }
        return webResource
    }

    private var webViewGroup: WebViewLayout? = null
    private var webViewProgress: WebViewProgress? = null
    /**
     * Supplies webViewGroup as the layout used by the WebViewAction status methods.
     */
    override val statusLayout: WebViewLayout?
        get() = webViewGroup

    /**
     * This method and showError forward to WebViewAction's implementations.
     */
    override fun showComplete() {
        super.showComplete()
    }

    override fun showError(listener: WebViewLayout.OnReloadListener) {
        super.showError(listener)
    }

    /**
     * Network state picks the source on every call, including when the offline error layout's
     * reload calls this again.
     */
    private fun loadUrl() {
        if (webView == null) return
        try {
            if (CommonUtils.checkNetworkState()) {
                loadUrlByOnline()
            } else {
                loadUrlByOffline()
            }
        } catch (e: Exception) {
            AdLogUtil.Log().e(Log.getStackTraceString(e))
        }
    }

    private fun loadUrlByOnline() {
        AdLogUtil.Log().i("baobab", "load url = " + ServerConfig.getH5Url())
        showComplete()
        if (!TextUtils.isEmpty(detailUrl)) {
            if (detailUrl.contains("appassets.androidplatform.net")) {
                detailUrl = detailUrl.replace("appassets.androidplatform.net", ServerConfig.getH5Host())
            }
            webView?.loadUrl(detailUrl)
        } else {
            webView?.loadUrl(ServerConfig.getH5Url())
        }
    }

    /**
     * The list page loads the unpacked index through the asset-loader domain with the absolute
     * file path as its URL path. That ".html" URL passes the interceptor unchanged, matches the
     * feed_zip prefix, and is read from feed_zip/index.html. A missing index shows the error
     * layout, whose reload runs loadUrl again. A detail URL is loaded as given, and its requests
     * are rewritten by shouldInterceptRequest.
     */
    private fun loadUrlByOffline() {
        if (TextUtils.isEmpty(detailUrl)) {
            val indexPath = FileUtil.getAppFilePath(CoreUtil.getContext()) + File.separator +
                "offline_union" + File.separator + "feed_zip" + File.separator + indexPage
            val file = File(indexPath)
            AdLogUtil.Log().i("baobab", "feedsFragment -> indexPath = $indexPath")
            if (file.exists()) {
                showComplete()
                webView?.loadUrl("https://appassets.androidplatform.net$indexPath")
            } else {
                showError(object : WebViewLayout.OnReloadListener {
                    override fun onReload(layout: WebViewLayout) {
                        loadUrl()
                    }
                })
                AdLogUtil.Log().i("baobab", "load local page fail---")
            }
        } else {
            webView?.loadUrl(detailUrl)
        }
    }

    /**
     * Holds the fragment weakly so the registered receiver does not keep it alive. After a
     * connectivity broadcast it waits 800 ms, then shows the offline tip if the fragment still
     * exists and the network is down.
     */
    class NetBroadcastReceiver(feedsFragment: FeedsFragment) : BroadcastReceiver() {
        private val weakReference = WeakReference(feedsFragment)
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("android.net.conn.CONNECTIVITY_CHANGE" == action) {
                ThreadUtils.runOnUiThreadDelayed({
                    val feedsFragment: FeedsFragment = weakReference.get() ?: return@runOnUiThreadDelayed
                    if (!CommonUtils.checkNetworkState()) {
                        feedsFragment.showNetTip()
                    }
                }, 800L)
            }
        }
    }
}
