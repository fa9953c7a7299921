/*
 * Wraps a config reply; a null code reads as -1 and a null message as empty.
 */
package com.cloud.baobabsland.bean.response

class ConfigResponse {
    var code: Int? = null
        private set
        get() = field ?: -1
    var message: String? = null
        get() = field ?: ""
        private set
    var data: ConfigDTO? = null
        private set
}
