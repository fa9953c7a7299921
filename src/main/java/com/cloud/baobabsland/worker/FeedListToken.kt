/*
 * Gson type token for deserializing a list of FeedVO objects.
 */
package com.cloud.baobabsland.worker

import com.cloud.baobabsland.bean.response.FeedVO
import com.google.gson.reflect.TypeToken

class FeedListToken : TypeToken<List<FeedVO>>()
