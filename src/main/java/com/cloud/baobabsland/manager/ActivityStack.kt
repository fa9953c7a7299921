/*
 * Keeps a process-wide list of open activities and fragments and can finish every tracked
 * activity, optionally sparing the first one added; activities add and remove themselves, as
 * FeedsActivity does.
 */
package com.cloud.baobabsland.manager

import android.app.Activity
import androidx.fragment.app.Fragment
import java.util.LinkedList

object ActivityStack {
    var activities = LinkedList<Activity>()
    var fragments = LinkedList<Fragment>()

    var keepFirst = false
    var exiting = false

    fun finishAll() {
        if (keepFirst) {
            var index = 0
            for (act in activities) {
                if (index++ == 0) {
                    continue
                } else {
                    act.finish()
                }
            }
        } else {
            // 遍历关闭所有activity
            for (act in activities) {
                act.finish()
            }
        }
        // The keepFirst and exiting flags are reset only when at most one fragment is tracked;
        // otherwise they stay set after this call.
        if (fragments.size <= 1) {
            exiting = false
            keepFirst = false
        }
    }
}
