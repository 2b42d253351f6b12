package com.zenvatra.daycarechannelbase;

import javax.annotation.Nullable;

/**
 * Resolves a URL to a stream handle.
 */
public interface StreamResolver {
    /**
     * Retrieves a stream handle for the given URL.
     * @param url the URL to resolve
     * @return A stream handle if the specified url can be resolved.
     *         Null otherwise.
     */
    @Nullable
    StreamHandle open(String url);
}
