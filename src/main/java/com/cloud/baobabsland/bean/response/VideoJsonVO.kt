/*
 * Holds video details such as bitrate, duration, format and URL, each kept as a string.
 */
package com.cloud.baobabsland.bean.response

import java.io.Serializable

class VideoJsonVO : Serializable {
    var bitrate: String? = null
    var duration: String? = null
    var format: String? = null
    var h: String? = null
    var s: String? = null
    var url: String? = null
    var w: String? = null
}
