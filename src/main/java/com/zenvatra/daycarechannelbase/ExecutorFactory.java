package com.zenvatra.daycarechannelbase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * ExecutorService and ScheduledExecutorService factory.
 */
public interface ExecutorFactory {
    /**
     * Get an ExecutorService bound to the supplied ThreadFactory.
     *
     * @param factory to bind threads to
     * @param priority thread priority
     * @return ExecutorService
     */
    ExecutorService newExecutorService(ThreadFactory factory, int priority);

    /**
     * Get a ScheduledExecutorService bound to the supplied ThreadFactory.
     *
     * @param poolSize for Scheduled executor service
     * @param factory  to bind threads to
     * @param priority thread priority
     * @return ScheduledExecutorService
     */
    ScheduledExecutorService newScheduledExecutorService(int poolSize, ThreadFactory factory,
                                                         int priority);
}
