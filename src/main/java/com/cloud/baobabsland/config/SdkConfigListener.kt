/*
 * Callback receiving either the fetched SDK config or an error code and message.
 */
package com.cloud.baobabsland.config

import com.cloud.baobabsland.bean.response.SdkConfigInfo

interface SdkConfigListener {

    fun onSuccess(info: SdkConfigInfo?)

    fun onError(code: Int, message: String?)
}
