package com.pelronor.hybird.md.engine.util.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A pool of background threads.
 */
public class ThreadPoolUtils {
    private final ExecutorService executor;

    /**
     * @param type     the pool type; 1 is a fixed pool, the only kind there is
     * @param poolSize the number of threads
     */
    public ThreadPoolUtils(int type, int poolSize) {
        executor = Executors.newFixedThreadPool(poolSize);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
