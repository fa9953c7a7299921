/*
 * Pairs a feed code with its ordered list of content paragraphs.
 */
package com.cloud.baobabsland.bean.response

import java.io.Serializable
import kotlin.jvm.JvmField

class FeedDetailVO : Serializable {

    @JvmField
    var feedCode: String? = null
    @JvmField
    var paragraphJson: List<ParagraphJsonVO>? = null
}
