/*
 * Adapts the main Looper's Handler to the ExecutorService interface so code expecting an executor
 * can run tasks on the UI thread.
 */
package com.cloud.baobabsland.config.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

/**
 * Executor that posts every task to the main thread's looper.
 */
class MainThreadExecutor : AbstractExecutorService() {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The executor cannot be shut down: both shutdown methods throw, and the state queries always
     * report it as running.
     */
    override fun shutdownNow(): MutableList<Runnable> {
        throw UnsupportedOperationException()
    }

    override fun isShutdown(): Boolean {
        return false
    }

    override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean {
        return false
    }

    override fun isTerminated(): Boolean {
        return false
    }

    override fun execute(command: Runnable) {
        handler.post(command)
    }

    override fun shutdown() {
        throw UnsupportedOperationException()
    }

}
