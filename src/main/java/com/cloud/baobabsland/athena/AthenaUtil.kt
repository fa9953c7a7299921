/*
 * Supplies the single HandlerThread for track events; the thread is created on first access to
 * HandlerThreadInstance and started at most once behind a synchronized, volatile flag.
 */
package com.cloud.baobabsland.athena

import android.os.HandlerThread

class AthenaUtil {


    companion object {
        private const val THREAD_NAME = "athena track thread"

        @Volatile
        private var started : Boolean = false

        fun getInstance(): HandlerThread {
            return HandlerThreadInstance.INSTANCE
        }

        @Synchronized
        fun start() {
            if (!started) {
                getInstance().start()
                started = true
            }
        }
    }

    object HandlerThreadInstance {
        val INSTANCE = HandlerThread(THREAD_NAME)
    }

}
