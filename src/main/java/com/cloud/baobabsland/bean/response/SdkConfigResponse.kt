/*
 * Wraps an SDK config reply; code has no -1 fallback and may read as null, while message falls
 * back to empty.
 */
package com.cloud.baobabsland.bean.response

import java.io.Serializable

class SdkConfigResponse : Serializable {
    var code: Int? = null
        private set
    var message: String? = null
        get() = field ?: ""
        private set
    var data: SdkConfigInfo? = null
        private set
}
