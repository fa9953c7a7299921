/*
 * Declares the two calls a page can make through the bridge object that ActionWebView registers.
 */
package com.cloud.baobabsland.webview

/**
 * 素材方与web，约定的JS虚拟方法
 */
abstract class CoreJsBridge {

    abstract fun getSystemInfo(): String?

    abstract fun goBack()
}
