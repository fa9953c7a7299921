/*
 * Holds one A/B experiment hit entry, with every field optional.
 */
package com.cloud.baobabsland.bean.response

import java.io.Serializable

data class AbTestHitExpVO(
    val clientExpId: String? = null,
    val info: Any? = null,
    val layerId: String? = null,
    val varId: String? = null
) : Serializable
