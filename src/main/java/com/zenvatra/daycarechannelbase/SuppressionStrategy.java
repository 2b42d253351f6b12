package com.zenvatra.daycarechannelbase;

abstract class SuppressionStrategy {
    /**
     * Shared zero-length array, so callers need not allocate a new one.
     */
    private static final Throwable[] EMPTY_THROWABLES = new Throwable[0];

    /**
     * Records suppressed as suppressed by t, like {@link Throwable#addSuppressed(Throwable)}.
     * @param t error t
     * @param suppressed error suppressed
     */
    public abstract void addSuppressed(Throwable t, Throwable suppressed);

}
