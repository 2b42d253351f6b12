/*
 * Deprecated host contract: a ScreenListener that also hands out a ScreenController through
 * getDrawerHost.
 */
package com.zenvatra.daycarechannelbase;

@Deprecated
public interface LegacyFragmentHost extends ScreenListener {
    public ScreenController getDrawerHost();
}
