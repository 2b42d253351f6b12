/*
 * Plain public fields with no logic; readers cast data according to type.
 */
package com.zenvatra.daycarechannelbase;

import java.util.Date;

/**
 * One feed row: its kind, the date it sorts by, and the entity it shows.
 */
public class FeedItem {
    public FeedType type;
    public Date date;
    public Object data;
}
