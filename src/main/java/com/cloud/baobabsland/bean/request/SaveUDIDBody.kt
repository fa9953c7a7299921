/*
 * Copies a BaseBody, leaving nulls in place except for udid, ts and udidType. PostBody then
 * overwrites udid and udidType with freshly read values before serializing.
 */
package com.cloud.baobabsland.bean.request

import android.text.TextUtils

import com.cloud.baobabsland.utils.CommonUtils

import java.io.Serializable

class SaveUDIDBody(baseBody: BaseBody?) : BaseBody(), Serializable {
    init {
        vaid = baseBody?.vaid
        pkgName = baseBody?.pkgName
        sdkVersion = baseBody?.sdkVersion
        phoneModel = baseBody?.phoneModel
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
