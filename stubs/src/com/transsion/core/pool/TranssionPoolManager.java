// Stand-in for the maker's thread pool (not to be had): a real cached thread pool of daemon threads.
package com.transsion.core.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TranssionPoolManager {
    private static final TranssionPoolManager INSTANCE = new TranssionPoolManager();
    private final AtomicInteger count = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "transsion pool " + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public static TranssionPoolManager getInstance() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
