/*
 * Callbacks from a media row, each keyed by the media's integer id.
 */
package com.zenvatra.daycarechannelbase;

/**
 * What a media row asks of its screen: download a video, or forget a file that is gone.
 */
public interface MediaActionListener {
    void download(String url, int mediaId);

    void markMissing(int mediaId);
}
