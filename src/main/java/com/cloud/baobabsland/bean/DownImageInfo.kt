/*
 * Serializable, nullable holder of an image URL, its integer type and a feed code.
 */
package com.cloud.baobabsland.bean

import java.io.Serializable

import kotlin.jvm.JvmField

class DownImageInfo(
    @JvmField var imageUrl: String? = null,
    @JvmField var imageType: Int? = null,
    @JvmField var feedCode: String? = null
) : Serializable
