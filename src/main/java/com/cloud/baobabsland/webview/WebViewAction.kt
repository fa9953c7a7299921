/*
 * Gives any holder of a WebViewLayout default methods: showComplete hides a visible layout, and
 * showError shows it with a reload listener. Both do nothing when the layout is null.
 */
package com.cloud.baobabsland.webview

import com.cloud.baobabsland.webview.view.WebViewLayout

interface WebViewAction {

    val statusLayout: WebViewLayout?

    fun showComplete() {
        val layout: WebViewLayout? = statusLayout
        if (layout != null && layout.isShow()) {
            layout.hide()
        }
    }

    fun showError(listener: WebViewLayout.OnReloadListener) {
        val layout: WebViewLayout? = statusLayout
        if (null != layout) {
            layout.show()
            layout.setOnReloadListener(listener)
        }
    }

}
