/*
 * Config request body. It copies a BaseBody, using empty strings for missing text fields except
 * gaid and mcc, 0 for ts and 2 for udidType, then adds appId and key.
 */
package com.cloud.baobabsland.bean.request

import android.text.TextUtils

import com.cloud.baobabsland.utils.CommonUtils

import java.io.Serializable

class ConfigRequestBody(baseBody: BaseBody?) : BaseBody(), Serializable {
    var appId: String? = null
    var key: String? = null

    init {
        vaid = baseBody?.vaid ?: ""
        pkgName = baseBody?.pkgName ?: ""
        sdkVersion = baseBody?.sdkVersion ?: ""
        phoneModel = baseBody?.phoneModel ?: ""
        gaid = baseBody?.gaid
        mcc = baseBody?.mcc
        ts = baseBody?.ts ?: 0L
        udid = baseBody?.udid ?: ""
        udidType = baseBody?.udidType ?: 2
        if (TextUtils.isEmpty(vaid)) {
            vaid = CommonUtils.getVAID()
        }
    }
}
