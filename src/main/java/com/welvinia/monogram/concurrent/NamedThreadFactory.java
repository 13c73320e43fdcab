/*
 * Creates non-daemon threads with a fixed priority, named by a per-factory pool number and a
 * per-factory thread counter, so threads read as monogram-pool-N-thread-M.
 */
package com.welvinia.monogram.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Custom {@link ThreadFactory} implementation to handle thread priority and
 * name.
 */
class NamedThreadFactory implements ThreadFactory {
    /**
     * Static, so it is shared by every factory: each new factory takes the next pool number,
     * starting at 1.
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    private final int priority;

    NamedThreadFactory(int priority) {
        this.priority = priority;

        SecurityManager securityManager = System.getSecurityManager();
        group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread()
                .getThreadGroup();
        namePrefix = "monogram-pool-" + poolNumber.getAndIncrement()
                + "-thread-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(),
                0);
        // A new thread inherits daemon status from the thread that creates it, so it is turned off
        // here for every pool thread.
        if (thread.isDaemon())
            thread.setDaemon(false);
        thread.setPriority(priority);
        return thread;
    }
}
