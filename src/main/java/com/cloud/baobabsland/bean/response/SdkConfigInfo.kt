/*
 * Holds SDK switches: whether the cache is on and a closed-versions string.
 */
package com.cloud.baobabsland.bean.response

data class SdkConfigInfo(
    val openSdkCache: Boolean? = null,
    val closeVersions: String? = null

)
