/*
 * Holds one paragraph: an image URL, text and optional video details.
 */
package com.cloud.baobabsland.bean.response

import java.io.Serializable

class ParagraphJsonVO : Serializable {
    var imgurl: String? = null
    var text: String? = null
    var videoJsonVOs: VideoJsonVO? = null
}
