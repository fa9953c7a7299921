/*
 * Gson type token for deserializing a list of FeedDetailVO.
 */
package com.cloud.baobabsland.worker

import com.cloud.baobabsland.bean.response.FeedDetailVO
import com.google.gson.reflect.TypeToken

class FeedDetailListToken : TypeToken<List<FeedDetailVO>>()
