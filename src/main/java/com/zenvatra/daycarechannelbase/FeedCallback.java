/*
 * One-method callback through which a tapped feed row asks its host screen to navigate.
 */
package com.zenvatra.daycarechannelbase;

/**
 * Opens the section of a feed row (a drawer menu id), at the given item when there is one.
 */
public interface FeedCallback {
    void showItem(int menuId, boolean forceUpdate, int actionId, boolean fromPush);
}
