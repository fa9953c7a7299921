/*
 * Common device and app fields copied into every request body; udidType defaults to 2 and ts to 0.
 */
package com.cloud.baobabsland.bean.request

import java.io.Serializable

open class BaseBody : Serializable {
    var vaid: String? = null
    var pkgName: String? = null
    var sdkVersion: String? = null
    var phoneModel: String? = null
    var gaid: String? = null
    var mcc: String? = null
    var ts: Long = 0
    var udid: String? = null
    var udidType = 2
}
