/*
 * Feed-list request body. It copies the BaseBody fields with empty-string defaults, though gaid
 * and mcc may stay null, and adds appId plus channel, feed, pull and request fields, all set by
 * PostBody.getFeedListBody.
 */
package com.cloud.baobabsland.bean.request

import android.text.TextUtils

import com.cloud.baobabsland.utils.CommonUtils

import java.io.Serializable

import kotlin.jvm.JvmField

class FeedListBody(baseBody: BaseBody?) : BaseBody(), Serializable {
    @JvmField
    var appId: String? = null

    @JvmField
    var channelId = 0

    @JvmField
    var feedType = 0

    @JvmField
    var pullType = 0

    @JvmField
    var requestSource: String? = null

    @JvmField
    var requestType = 0

    init {
        vaid = baseBody?.vaid ?: ""
        pkgName = baseBody?.pkgName ?: ""
        sdkVersion = baseBody?.sdkVersion ?: ""
        phoneModel = baseBody?.phoneModel ?: ""
        ts = baseBody?.ts ?: 0L
        mcc = baseBody?.mcc
        gaid = baseBody?.gaid
        udid = baseBody?.udid ?: ""
        udidType = baseBody?.udidType ?: 2
        // A null or empty vaid, including the empty string stored when the cached lookup failed,
        // triggers a fresh getVAID call.
        if (TextUtils.isEmpty(vaid)) {
            vaid = CommonUtils.getVAID()
        }
    }
}
