/*
 * Keeps a one-slot pool of ActionWebView instances so one can be built ahead of time and handed
 * out later. prepare queues creation for when the calling thread's queue goes idle, and obtain
 * returns the pooled view or builds one on the spot.
 */
package com.cloud.baobabsland.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Looper
import com.cloud.baobabsland.utils.AdLogUtil

/**
 * ActionWebView复用管理器
 */
object WebViewManager {

    @SuppressLint("StaticFieldLeak")
    private val webViewCache: MutableList<ActionWebView> = ArrayList(1)

    private fun create(context: Context): ActionWebView = ActionWebView(context)

    @JvmStatic
    fun prepare(context: Context) {
        if (webViewCache.isEmpty()) {
            Looper.myQueue().addIdleHandler {
                webViewCache.add(create(MutableContextWrapper(context)))
                // Returning false removes the idle handler after it runs once.
                false
            }
        }
    }

    @JvmStatic
    fun obtain(context: Context): ActionWebView {
        if (webViewCache.isEmpty()) {
            AdLogUtil.Log().i("baobab", " webViewCache is empty()")
            webViewCache.add(create(MutableContextWrapper(context)))
        } else {
            AdLogUtil.Log().i("baobab", " webViewCache is not empty()")
        }

        // Views are always wrapped in a MutableContextWrapper, so the cast holds and the pooled
        // view can be rebound to the requester's context.
        return webViewCache.removeFirst().also {
            (it.context as MutableContextWrapper).baseContext = context
        }
    }

}
