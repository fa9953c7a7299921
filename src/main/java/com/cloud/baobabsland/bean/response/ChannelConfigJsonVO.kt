/*
 * Holds a channel entry whose JSON key "id" maps to channelId.
 */
package com.cloud.baobabsland.bean.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ChannelConfigJsonVO : Serializable {

    @SerializedName("id")
    var channelId : String? = null
    var title : String? = null

}
