package com.zenvatra.daycarechannelbase;

/**
 * Holds the current instance and the resolver that resolves nothing.
 */
public final class Resolvers {
    public static final StreamResolver NULL_RESOLVER = new NullStreamResolver();

    /**
     * The single instance that current starts as.
     */
    private static final Resolvers INSTANCE =
            new Resolvers();

    private static volatile ResolverOverride overrideResolver = null;
    /**
     * Volatile, so getCurrent returns the latest value on every thread.
     */
    private static volatile Resolvers current = INSTANCE;

    protected Resolvers() { }

    public static Resolvers getCurrent() {
        return current;
    }
}
