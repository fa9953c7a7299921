/*
 * Lazily builds named thread pools for I/O, CPU-bound, ad hoc, serial, scheduled and main-thread
 * work. Each pool's ThreadFactory numbers its threads with its own AtomicInteger. Every pool uses
 * DiscardPolicy, so a rejected task is dropped without an exception.
 */
package com.cloud.baobabsland.config.utils

import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

object ExecutorUtils {

    @JvmField
    val cpuCount = Runtime.getRuntime().availableProcessors()

    @JvmField
    var ioCounter = AtomicInteger()
    @JvmField
    val ioExecutor: Lazy<ThreadPoolExecutor> = lazy {
        // Direct handoff via SynchronousQueue: a task runs only if a thread is free or one can be
        // added, up to cpuCount * 2. With 4 cores, the ninth concurrent task is discarded. Idle
        // threads above the single core thread exit after 60 seconds.
        ThreadPoolExecutor(1, cpuCount * 2, 60L, TimeUnit.SECONDS, SynchronousQueue(),
                ThreadFactory {
                    // Threads are created unstarted and non-daemon; the pool starts them itself.
                    thread(false, false, priority = Thread.NORM_PRIORITY, name = "IO ${ioCounter.incrementAndGet()}") {
                        it.run()
                    }
                }, ThreadPoolExecutor.DiscardPolicy())
    }

    @JvmField
    var computationCounter = AtomicInteger()
    private val computationExecutor: Lazy<ThreadPoolExecutor> = lazy {
        // Fixed at cpuCount threads with an unbounded queue, so surplus tasks wait rather than
        // being dropped.
        ThreadPoolExecutor(cpuCount, cpuCount, 0L, TimeUnit.NANOSECONDS, LinkedBlockingQueue(),
                ThreadFactory {
                    thread(false, false, priority = Thread.NORM_PRIORITY, name = "COMPUTATION ${computationCounter.incrementAndGet()}") {
                        it.run()
                    }
                }, ThreadPoolExecutor.DiscardPolicy())
    }

    @JvmField
    var newCounter = AtomicInteger()
    private val newThreadExecutor: Lazy<ThreadPoolExecutor> = lazy {
        // Like the I/O pool but capped at cpuCount threads, with no keep-alive for extra threads.
        ThreadPoolExecutor(1, cpuCount, 0L, TimeUnit.NANOSECONDS, SynchronousQueue(), ThreadFactory {
            thread(false, false, priority = Thread.NORM_PRIORITY, name = "NEW ${newCounter.incrementAndGet()}") {
                it.run()
            }
        }, ThreadPoolExecutor.DiscardPolicy())
    }

    private val singleExecutor: Lazy<ThreadPoolExecutor> = lazy {
        // One thread and an unbounded queue run tasks one at a time in submission order.
        ThreadPoolExecutor(1, 1, 0L, TimeUnit.NANOSECONDS, LinkedBlockingQueue(), ThreadFactory {
            thread(false, false, priority = Thread.MIN_PRIORITY, name = "SINGLE") {
                it.run()
            }
        }, ThreadPoolExecutor.DiscardPolicy())
    }

    @JvmField
    var scheduledCounter = AtomicInteger()
    private val scheduledExecutor: Lazy<ScheduledThreadPoolExecutor> = lazy {
        // Runs delayed and periodic tasks on a single core thread at minimum priority.
        ScheduledThreadPoolExecutor(1, ThreadFactory {
            thread(false, false, priority = Thread.MIN_PRIORITY, name = "SCHEDULED ${scheduledCounter.incrementAndGet()}") {
                it.run()
            }
        }, ThreadPoolExecutor.DiscardPolicy())
    }

    private val mainThreadExecutor: Lazy<Executor> = lazy { MainThreadExecutor() }

}
