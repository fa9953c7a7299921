/*
 * Describes one feed item, with cover images, source, author, type, version and an experiment ID,
 * all optional.
 */
package com.cloud.baobabsland.bean.response

import java.io.Serializable
import kotlin.jvm.JvmField

class FeedVO : Serializable {
    @JvmField
    var feedCode: String? = null
    /**
     * Mutable, so callers can add or drop cover URLs after parsing.
     */
    var coverImageUrls: MutableList<String>? = null
    var shelfTime: String? = null
    var sourceId: String? = null
    var sourceTitle: String? = null
    var title: String? = null
    var type: String? = null
    var version: String? = null
    var recExpId: String? = null
    var authorId: String? = null
    var authorTitle: String? = null
}
