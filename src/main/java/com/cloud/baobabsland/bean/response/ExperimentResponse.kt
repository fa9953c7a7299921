/*
 * Wraps a list of experiment hits with a status code and message.
 */
package com.cloud.baobabsland.bean.response

data class ExperimentResponse(
    val code: Int? = null,
    val message: String? = null,
    val data: List<AbTestHitExpVO>? = null
)
