/*
 * Lazily inflates a no-network overlay with a reload button and switches its visibility. Clicks on
 * the button go to the OnReloadListener, and the button shows only once a listener is set.
 */
package com.cloud.baobabsland.webview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.cloud.baobabsland.R

class WebViewLayout(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {

    interface OnReloadListener {
        fun onReload(layout: WebViewLayout)
    }

    private var mListener: OnReloadListener? = null

    var mBtnReload: TextView? = null

    private var mMainLayout: ViewGroup? = null

    /**
     * This one click listener reads mListener at click time, so a listener set later needs no
     * rebinding.
     */
    private val mClickWrapper = View.OnClickListener {
        mListener?.onReload(this@WebViewLayout)
    }

    private fun initLayout() {
        mMainLayout = LayoutInflater.from(context)
            .inflate(R.layout.union_no_network_layout, this, false) as ViewGroup

        mBtnReload = mMainLayout!!.findViewById(R.id.union_error_reload_btn)

        mBtnReload?.setOnClickListener(mClickWrapper)

        addView(mMainLayout)
    }

    fun show() {
        if (mMainLayout == null) {
            initLayout()
        }
        // If the overlay is already visible, this returns early without rechecking the button's
        // visibility; setOnReloadListener covers that case.
        if (isShow()) {
            return
        }

        if (mBtnReload != null) {
            mBtnReload!!.visibility = if (mListener == null) INVISIBLE else VISIBLE
        }
        mMainLayout!!.visibility = VISIBLE
    }

    /**
     * Returns false before the first show, while mMainLayout is still null.
     */
    fun isShow(): Boolean = mMainLayout?.visibility == VISIBLE

    fun hide() {
        if (mMainLayout != null && isShow()) {
            // INVISIBLE rather than GONE keeps the overlay's layout space.
            mMainLayout!!.visibility = INVISIBLE
        }
    }

    fun setOnReloadListener(listener: OnReloadListener) {
        mListener = listener

        if (isShow() && mBtnReload != null) {
            mBtnReload!!.visibility = if (mListener == null) INVISIBLE else VISIBLE
        }
    }
}
