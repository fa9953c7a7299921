/*
 * Wraps a feed list reply; a null code reads as -1 and a null message as an empty string.
 */
package com.cloud.baobabsland.bean.response

import java.io.Serializable

class FeedListResponse : Serializable {
    var code: Int? = null
        private set
        get() = field ?: -1
    var message: String? = null
        get() = field ?: ""
        private set
    var data: List<FeedVO>? = null
        private set
}
