package com.zenvatra.daycarechannelbase;

import javax.annotation.Nullable;

/**
 * Stream resolver implementation that never resolves a URL
 */
final class NullStreamResolver implements StreamResolver {
    @Override
    @Nullable
    public StreamHandle open(String url) {
        // Returns null for every url, including null, as StreamResolver permits.
        return null;
    }
}
