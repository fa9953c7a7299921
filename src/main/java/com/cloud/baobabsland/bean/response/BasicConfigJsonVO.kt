/*
 * Carries basic configuration values, such as cache, feed zip, request and ad settings. Numeric
 * fields start at zero and flags start at false, so missing values read that way.
 */
package com.cloud.baobabsland.bean.response

import java.io.Serializable
import kotlin.jvm.JvmField

class BasicConfigJsonVO : Serializable {

    @JvmField
    var cacheExpireDays : Int = 0
    @JvmField
    var ossDomain : String? = null
    @JvmField
    var openCache : Boolean = false
    @JvmField
    var cloudConfigUrl : String? = null
    @JvmField
    var h5FeedZipUrl : String? = null
    @JvmField
    var h5FeedZipMd5 : String? = null
    @JvmField
    var h5ZipVersion : Int = 0
    @JvmField
    var requestIntervalSeconds : Int = 0

    var feedNum :Int = 0

    /**
     * 线上单次拉取的 feed 数量配置
     */
    var onlineFeedNum: Int = 0

    /**
     * 线下单次拉取的 feed 数量配置
     */
    @JvmField
    var offlineFeedNum :Int = 0

    var adOpen : Boolean = false

    var adIntervalNum : Int = 0

    var dailyRequestMax: Int = 0
}
