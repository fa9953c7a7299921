/*
 * Wraps a UDID save reply; a null code reads as -1 and a null message as empty.
 */
package com.cloud.baobabsland.bean.response

import java.io.Serializable

class SaveUDIDResponse : Serializable {
    var code: Int? = null
        private set
        get() = field ?: -1
    var message: String? = null
        get() = field ?: ""
        private set
    var data: String? = null
        private set
}
