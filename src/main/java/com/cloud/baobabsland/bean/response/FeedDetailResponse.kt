/*
 * Wraps a detail reply with a string payload; a missing message reads as empty.
 */
package com.cloud.baobabsland.bean.response

import java.io.Serializable

class FeedDetailResponse : Serializable {

    var code: Int? = null
        private set

    var message: String? = null
        private set
        get() = field ?: ""

    var data: String? = null
        private set
}
