/*
 * Links one activity to one child, with status, rating, payment and a deleted flag. Both links
 * load automatically on read.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityChildEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ActivityEntity activity;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ChildEntity child;

    /**
     * Filled from JSON but has no column, so after storage only the child link remains.
     */
    public int childId;

    @DatabaseField
    public String status;

    @DatabaseField
    public int rating;

    @DatabaseField
    public boolean hasPaid;

    @DatabaseField
    public boolean deleted;
}
