package com.zenvatra.daycarechannelbase;

/**
 * Holder for the executor factory in use.
 */
public final class ExecutorFactories {
    private static final ExecutorFactory DEFAULT_FACTORY = new DefaultExecutorFactory();
    /**
     * Volatile, so every thread reads the current factory. It starts as the default factory.
     */
    private static volatile ExecutorFactory factory = DEFAULT_FACTORY;

    /**
     * Get the current executor factory to use.
     * @return ExecutorFactory
     */
    public static ExecutorFactory getFactory() {
        return factory;
    }
}
