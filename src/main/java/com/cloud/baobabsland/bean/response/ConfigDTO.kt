/*
 * Bundles app, device and locale details with nested basic and channel configuration.
 */
package com.cloud.baobabsland.bean.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.jvm.JvmField

class ConfigDTO : Serializable {
    @JvmField
    var appId: String? = null

    @JvmField
    var pkgName :String? = null

    /**
     * Gson reads this from the JSON key "basicConfig", not from the property name.
     */
    @JvmField
    @SerializedName("basicConfig")
    var basicJson : BasicConfigJsonVO? = null

    var channelConfig : List<ChannelConfigJsonVO>? = null

    var version: Int = 0

    @JvmField
    var lastUpdateTime: Long = 0

    @JvmField
    var phoneModel :String? = null

    @JvmField
    var sdkVersion: String? = null

    var sdkCode: Int = 0

    @JvmField
    var language :String? = null

    @JvmField
    var country :String? = null

    @JvmField
    var gaid :String? = null

    @JvmField
    var vaid :String? = null
    var udid: String? = null

    /**
     * Starts at 2, unlike the other numeric fields, which start at zero.
     */
    var udidType: Int = 2
}
