/*
 * Decides which URLs the WebView loads itself and which are handed to other apps as intents.
 * shouldOverrideUrlLoading tries the cases in a fixed order. http and https URLs stay in the
 * WebView. tel, sms, mailto and geo links open a view intent. intent URLs and the weixin pay and
 * alipays schemes go to matching apps. Any other URL goes to an app when an installed activity
 * resolves it. Every failure is caught and logged through e rather than thrown.
 */
package com.cloud.baobabsland.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 开放第三方关联的操作.
 */


open class ActionWebViewClient(private val context: Context?) : WebViewClient() {


    companion object {
        /**
         * http 前缀
         */
        val HTTP_SCHEME: String = "http://"

        /**
         *  https
         */
        val HTTPS_SCHEME: String = "https://"

        /**
         * android APP 前缀
         */
        val INTENT_SCHEME: String = "intent://"

        /**
         * 微信支付
         */
        val WECHAT_PAY_SCHEME: String = "weixin://wap/pay?"


        /**
         * 支付宝
         */
        val ALIPAYS_SCHEME: String = "alipays://"


        /**
         * sms
         */
        val SCHEME_SMS: String = "sms:"
    }


    private fun handleIntentUrl(intentUrl: String?) {
        try {
            if (TextUtils.isEmpty(intentUrl)) {
                return
            }

            // Only intent URLs reach lookup; all others are ignored.
            if (!intentUrl!!.startsWith(INTENT_SCHEME)) {
                return
            }

            val queryResult = lookup(intentUrl)

            if (queryResult) {
                return
            }

        } catch (throwable: Throwable) {
            e(throwable)
        }
    }

    // 是否是常规应用
    private fun handleCommonLink(url: String?): Boolean {
        if (url == null) return false

        // Returns true once the scheme matches, even if no activity handles it or the context is
        // null, so such links never load in the WebView.
        if (url.startsWith("tel:") || url.startsWith(SCHEME_SMS) || url.startsWith("mailto:")
                || url.startsWith("geo:0,0?q=")) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(url))

                context?.startActivity(intent)

            } catch (e: ActivityNotFoundException) {
                e(e)
            }
            return true
        }

        return false
    }

    // 查询是否能匹配当前应用的ACTIVITIES
    private fun lookup(url: String): Boolean {
        try {
            // A null context leaves the package manager null, so nothing resolves and false is
            // returned.
            val packageManager: PackageManager? = this.context?.packageManager

            val intent: Intent = parseBrowsableIntent(url)

            var resolveInfo: ResolveInfo? = null
            if (packageManager != null) {
                // MATCH_DEFAULT_ONLY limits matches to activities that accept the default
                // category, the same set an implicit startActivity call can reach.
                resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            }

            if (resolveInfo == null) {
                return false
            } else {

                context?.startActivity(intent)

                return true
            }

        } catch (throwable: Throwable) {
            e(throwable)
        }
        return false

    }

    /**
     * Adding the browsable category and clearing the component and selector make resolution depend
     * only on intent filters of activities open to browser links, so the URL cannot name a
     * specific component.
     */
    private fun parseBrowsableIntent(url: String): Intent {
        val intent: Intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.setComponent(null)
        intent.setSelector(null)
        return intent
    }

    /**
     * Counts the activities that would accept the URL as a browsable intent; returns 0 on a null
     * context or a parse failure.
     */
    private fun queryActivitiesNumber(url: String): Int {
        try {
            val intent: Intent = parseBrowsableIntent(url)
            val packageManager: PackageManager? = this.context?.packageManager
            var resolveInfos: List<ResolveInfo>? = null

            if (packageManager != null) {
                resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            }
            if (resolveInfos != null)
                return resolveInfos.size
            else {
                return 0
            }
        } catch (ignore: Throwable) {
            e(ignore)
        }
        return 0
    }

    // 点亮Deeplink
    private fun deepLink(url: String): Boolean {
        return lookup(url)
    }

    private fun startActivity(url: String) {
        try {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(url))

            context?.startActivity(intent)

        } catch (e: Exception) {
            e(e)
        }

    }


    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null) return false

        // Returning false lets the WebView load web pages itself.
        if (url.startsWith(HTTP_SCHEME) || url.startsWith(HTTPS_SCHEME)) {

            return false
        }

        if (handleCommonLink(url)) {
            return true
        }

        // Returns true even when no app resolves the intent, so the WebView never tries to load an
        // intent URL.
        if (url.startsWith(INTENT_SCHEME)) {
            handleIntentUrl(url)
            return true
        }

        // Started as a plain view intent without checking for a handler; a failed start is only
        // logged.
        if (url.startsWith(WECHAT_PAY_SCHEME)) {
            startActivity(url)
            return true
        }

        // When no app resolves it, the URL falls through to the generic check below.
        if (url.startsWith(ALIPAYS_SCHEME)) {
            if (lookup(url)) {
                return true
            }
        }

        //启动三方应用
        if (queryActivitiesNumber(url) > 0) {

            // A URL with at least one resolving activity is started through lookup; otherwise the
            // default handling decides.
            if (deepLink(url)) {
                return true
            }
        }

        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * Writes the throwable's stack trace to the error log under the ActionWebViewClient tag; a
     * null throwable logs an empty message.
     */
    fun e(e: Throwable?) {
        val sWriter = StringWriter()
        PrintWriter(sWriter).use { writer -> e?.printStackTrace(writer) }
        Log.e("ActionWebViewClient", sWriter.toString())
    }


}
