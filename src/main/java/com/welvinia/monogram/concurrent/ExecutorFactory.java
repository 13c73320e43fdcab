package com.welvinia.monogram.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Factory for {@link Executor} services used for thread pooling.
 */
public class ExecutorFactory {
    /**
     * Create a pooled thread executor.
     *
     * @param num      number of threads to create in the pool.
     * @param priority priority for all pooled threads (see {@link Thread#setPriority(int)}).
     * @return a newly created {@link Executor}.
     */
    public static Executor createPool(int num, int priority) {
        // Core and maximum size are both num and the queue is unbounded, so the pool stays at
        // exactly num threads. Extra tasks wait in the queue instead of starting more threads.
        return new ThreadPoolExecutor(num, num, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), createThreadFactory(priority));
    }

    /**
     * Create a {@link ThreadFactory} for the given priority.
     *
     * @param priority the priority level to assign to threads.
     */
    private static ThreadFactory createThreadFactory(int priority) {
        return new NamedThreadFactory(priority);
    }
}
