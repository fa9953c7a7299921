/*
 * Counts update requests per day in the preferences file baobab_sdk. Under each key it stores the
 * day value and a count, joined by a dash. saveUpdateDay raises the count, or resets it to 1 when
 * the day changes. isUpdateData compares the stored count with a daily cap read from the worker's
 * cached config. Both methods depend on this key format, so a key should only be written by
 * saveUpdateDay.
 */
package com.cloud.baobabsland.utils

import android.content.Context
import com.cloud.baobabsland.worker.UnionWorker
import com.transsion.core.CoreUtil
import com.transsion.core.utils.SharedPreferencesUtil

object PreferencesHelper {

    private const val spName = "baobab_sdk"

    @JvmStatic
    fun getInstance(): SharedPreferencesUtil {
        return SharedPreferencesUtil.getInstance(spName)
    }


    /**
     * 记录每天的更新次数，80-1,  80-2
     */
    @JvmStatic
    fun saveUpdateDay(judgeKey: String, date: Int) {
        val result = getInstance().getString(judgeKey, "")
        if (result.isNullOrBlank()) {
            AdLogUtil.Log().i("baobab", "saveUpdateDay --> result is nullOrBlank, data = $date")
            getInstance().putString(judgeKey, "$date-1")
        } else {
            // Example: with the stored value 7-2 and date 7, the count becomes 3 and 7-3 is
            // written; with date 8, 8-1 is written instead.
            val content = result.split("-")
            if (date.toString() != content[0]) {
                AdLogUtil.Log().i("baobab", "saveUpdateDay --> data isn't same, data = $date")

                getInstance().putString(judgeKey, "$date-1")
            } else {
                // The stored value must be in the day-count form written here; other text fails to
                // parse.
                val number = content[1].toInt() + 1
                getInstance().putString(judgeKey, "$date-${number}")
                AdLogUtil.Log().i("baobab", "saveUpdateDay -->  data = $date , nummber = $number")

            }
        }
    }

    @JvmStatic
    fun isUpdateData(judgeKey : String, date: Int): Boolean {
        val context : Context = CoreUtil.getContext()
        val worker = UnionWorker.Holder.worker
        worker.context = context
        // The cap falls back to 3 when the cache, config, basic JSON or its value is null.
        val maxNumber = worker.cache
                ?.config
                ?.basicJson
                ?.dailyRequestMax
                ?: 3

        val result = getInstance().getString(judgeKey, "")
        if (result.isNullOrBlank()) {
            AdLogUtil.Log().i("baobab", "isUpdateData data is nullOrBlank")
            return true
        } else {
            val content = result.split("-")
            // Only a count for the same day limits requests. With cap 3, a stored 7-3 gives false
            // on day 7 but true on day 8.
            if (date.toString() == content[0]) {
                val number = content[1].toInt()
               AdLogUtil.Log().i("baobab", "isUpdateData number = $number")
                if (number >= maxNumber)
                    return false
            }
            return true
        }
    }

}
