package com.zenvatra.daycarechannelbase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DefaultExecutorFactory implements ExecutorFactory {

    public final ExecutorService newThreadPool(final int numThreads, ThreadFactory threadFactory,
                                               final int priority) {
        // Core and maximum size are both numThreads, and the queue is unbounded. Extra tasks
        // therefore wait in the queue rather than starting new threads.
        ThreadPoolExecutor executor =
                new ThreadPoolExecutor(
                        numThreads,
                        numThreads,
                        60L,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        threadFactory) ;

        // Idle threads exit after 60 seconds, so the pool can shrink to zero and refill on demand.
        executor.allowCoreThreadTimeOut(true);

        // The unconfigurable wrapper ensures that users can't increase the number of threads. This
        // ensures that our concurrency guarantees remain valid.
        return Executors.unconfigurableExecutorService(executor);
    }

    @Override
    public final ExecutorService newExecutorService(
            ThreadFactory threadFactory, int priority) {
        // Always a single thread, so tasks run one at a time in submission order.
        return newThreadPool(1, threadFactory, 9);
    }

    @Override
    public final ScheduledExecutorService newScheduledExecutorService(int poolSize,
                                                                      ThreadFactory threadFactory, int priority) {
        // One core thread whatever poolSize is passed, so scheduled tasks run one at a time.
        ScheduledExecutorService scheduledExecutorService =
                Executors.newScheduledThreadPool(1, threadFactory);

        // The unconfigurable wrapper ensures that users can't increase the number of threads. This
        // ensures that our concurrency guarantees remain valid.
        return Executors.unconfigurableScheduledExecutorService(scheduledExecutorService);
    }
}
