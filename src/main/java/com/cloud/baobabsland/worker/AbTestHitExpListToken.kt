/*
 * Gson type token for deserializing a list of AbTestHitExpVO.
 */
package com.cloud.baobabsland.worker

import com.cloud.baobabsland.bean.response.AbTestHitExpVO
import com.google.gson.reflect.TypeToken

class AbTestHitExpListToken : TypeToken<List<AbTestHitExpVO>>()
