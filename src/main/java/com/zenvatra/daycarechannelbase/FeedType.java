/*
 * New kinds must be added at the end, because reordering changes every row's view type.
 */
package com.zenvatra.daycarechannelbase;

/**
 * The kinds of feed rows. FeedAdapter uses the ordinal as the row's view type, so the order is fixed.
 */
public enum FeedType {
    ActivityFeed, RequestFeed, MediaFeed, DailyFormFeed, TextMessageFeed, PickUpFeed, InvoiceFeed
}
