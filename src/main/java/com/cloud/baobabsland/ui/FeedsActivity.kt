/*
 * Hosts the feed screen. The companion launcher starts it only when the shared UnionWorker reports
 * ready, and onCreate checks readiness again before adding itself to ActivityStack. It then reads
 * an optional detail URL from the intent and shows a FeedsFragment built from that URL. onDestroy
 * removes the activity from ActivityStack again.
 */
package com.cloud.baobabsland.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.cloud.baobabsland.R
import com.cloud.baobabsland.manager.ActivityStack
import com.cloud.baobabsland.utils.AdLogUtil
import com.cloud.baobabsland.worker.UnionWorker

class FeedsActivity : AppCompatActivity() {

    private var detailUrl: String? = ""

    private fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.feed_fragment, fragment)
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.union_activity_baobab_feeds)

        val worker = UnionWorker.Holder.worker
        worker.context = this
        // When the worker is not ready, the activity finishes before it is tracked or gets a
        // fragment.
        if (!worker.isReady()) {
            AdLogUtil.Log().e("union sdk init is failure")
            finish()
            return
        }

        // 将页面添加到Activity栈中
        if (!ActivityStack.activities.contains(this)) {
            // The contains check keeps the same activity from being listed twice.
            ActivityStack.activities.add(this)
        }

        if (intent != null) {
            detailUrl = intent.getStringExtra("feed_detail_url")
            // A missing extra gives null, which becomes an empty string, so the fragment receives
            // either "" or a real URL.
            if (TextUtils.isEmpty(detailUrl)) detailUrl = ""
            AdLogUtil.Log().i("baobab", "detailUrl = ${detailUrl}")
        }

        replaceFragment(FeedsFragment.newInstance(detailUrl))
    }

    override fun onDestroy() {
        super.onDestroy()
        // 将页面从Activity栈中删除
        if (ActivityStack.activities.contains(this)) {
            ActivityStack.activities.remove(this)
        }
    }

    companion object {
        fun startFeedActivity(context: Context) {
            val worker = UnionWorker.Holder.worker
            worker.context = context
            if (worker.isReady()) {
                val intent = Intent(context, FeedsActivity::class.java)
                if (context !is Activity) {
                    // A non-activity context, such as the application context, has no task of its
                    // own to launch into, so the new-task flag is needed.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            } else {
                AdLogUtil.Log().e("startFeedActivity -> union sdk init is failure")
            }
        }
    }
}
