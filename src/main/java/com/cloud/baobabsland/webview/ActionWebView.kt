/*
 * Provides a WebView whose constructor applies a fixed set of settings, then attaches a JavaScript
 * bridge and a WebViewClient taken from static companion fields. Because init reads those fields,
 * setDebug, setJsHelper and setClient must be called before the view is built, and each value
 * applies to every view built afterwards. Without a configured client, an ActionWebViewClient is
 * installed. destroy clears the shared client and bridge, blanks the page, detaches the view and
 * then frees it, so views built later get no bridge until setJsHelper is called again.
 */
package com.cloud.baobabsland.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cloud.baobabsland.utils.AdLogUtil

open class ActionWebView : WebView {

    companion object {

        /**
         * Appended by getCachePath to the app cache directory path to form the web storage
         * location.
         */
        val CACHE_PATH: String? = "/web"

        /**
         * Both tokens are appended to the default user agent in init.
         */
        val USERAGENT_AGENTWEB: String? = " Web "

        val USERAGENT_UC: String? = " UCBrowser/11.6.4.950 "


        /**
         * Read in init for each new view to switch remote debugging of web contents on or off.
         */
        var sIfDebug: Boolean = false

        /**
         * 设置跟web编写方约定的虚拟方法对象
         */
        private var sCoreJsBridge: CoreJsBridge? = null
        private var sJsName: String? = null


        /**
         * 是否开启debug ，WebView debug.
         * @param ifDebug true， debug
         */
        @JvmStatic
        fun setDebug(ifDebug: Boolean) {
            sIfDebug = ifDebug
        }

        /**
         * Shared by every view; when it is null, init installs a new ActionWebViewClient instead.
         */
        var sWebViewClient: WebViewClient? = null

        /**
         * Client
         * @param webViewClient WebViewClient
         */
        @JvmStatic
        fun setClient(webViewClient: WebViewClient?) {
            this.sWebViewClient = webViewClient
        }

        /**
         * The bridge is injected only when both the object and a non-empty name are set; passing
         * nulls stops injection for views built later.
         */
        @JvmStatic
        fun setJsHelper(name: String?, coreJsBridge: CoreJsBridge?) {
            this.sCoreJsBridge = coreJsBridge
            this.sJsName = name
        }

        @JvmStatic
        fun getCachePath(context: Context?): String? {
            // Yields the cache directory path followed by /web; with a null context the builder
            // receives null, so the result is the text null followed by /web.
            val builder = StringBuilder()
            builder.append(context?.getCacheDir()?.getAbsolutePath())
                    .append(CACHE_PATH)
            return builder.toString()
        }
    }


    constructor(context: Context) : super(context) {
        init()
    }

    @SuppressLint("JavascriptInterface")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }


    @SuppressLint("JavascriptInterface")
    private fun init() {
        // This switch is static, so it applies to all WebViews in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(sIfDebug)

        val settings = getSettings()
        // 追加ua.
        val append = settings.getUserAgentString() + USERAGENT_AGENTWEB + USERAGENT_UC
        settings.setUserAgentString(append)

        settings.setJavaScriptEnabled(true)
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(false)
        settings.setSavePassword(false)
        // Connectivity is checked only here. A view built while offline prefers cached content
        // over the network for its whole lifetime.
        if (CollectionUtil.isNetworkConnected(getContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        }
        // Hardware layers are used from KitKat up, software layers below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        settings.setTextZoom(100)
        settings.setDatabaseEnabled(true)
        settings.setAppCacheEnabled(true)
        settings.setLoadsImagesAutomatically(true)
        settings.setSupportMultipleWindows(false)

        // 是否阻塞加载网络图片  协议http or https
        settings.setBlockNetworkImage(false)
        // 允许加载本地文件html  file协议
        settings.setAllowFileAccess(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may still load, but scripts inside them cannot read other files or other
            // origins.
            settings.setAllowFileAccessFromFileURLs(false)
            settings.setAllowUniversalAccessFromFileURLs(false)
        }
        // 允许通过js打开新的窗口.
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
        }
        settings.setDomStorageEnabled(true)
        //设置可以获取焦点
        settings.setNeedInitialFocus(true)
        settings.setDefaultTextEncodingName("utf-8")
        settings.setDefaultFontSize(16)
        settings.setMinimumFontSize(12)

        settings.setGeolocationEnabled(true)
        // One directory under the cache serves geolocation, database and app cache storage.
        val appCachePath: String? = getCachePath(context)
        settings.setGeolocationDatabasePath(appCachePath)
        // 数据库路径
        settings.setDatabasePath(appCachePath)
        settings.setAppCachePath(appCachePath)
        // 缓存总大小
        settings.setAppCacheMaxSize(Long.MAX_VALUE)
        settings.setJavaScriptEnabled(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // secure pages load no plain-HTTP content
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }

        settings.setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(true)

        // Once registered under sJsName, the bridge's exposed methods become callable from page
        // scripts.
        if (sCoreJsBridge != null && !TextUtils.isEmpty(sJsName)) {
            this.addJavascriptInterface(sCoreJsBridge!!, sJsName.orEmpty())
        }

        if (sWebViewClient != null) {
            this.setWebViewClient(sWebViewClient!!)
        } else {
            this.setWebViewClient(ActionWebViewClient(context))
        }

    }


    /**
     * Exceptions thrown by the framework here are logged and swallowed, so changing the
     * over-scroll mode cannot crash the caller.
     */
    override fun setOverScrollMode(mode: Int) {
        try {
            super.setOverScrollMode(mode)
        } catch (throwable: Exception) {
            AdLogUtil.Log().e(Log.getStackTraceString(throwable))
        }
    }

    override fun destroy() {
        // These resets change the companion fields, so they affect every view, not just this one.
        sWebViewClient = null
        // 将js注入解开
        setJsHelper(null, null)
        // Loads an empty page to drop the current content before teardown.
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null)

        // The cast fails when the view has no parent; that exception is logged and teardown still
        // reaches super.destroy.
        try {
            (parent as ViewGroup).removeView(this)
        } catch (throwable: Exception) {
            AdLogUtil.Log().e(Log.getStackTraceString(throwable))
        }

        super.destroy()
    }
}
