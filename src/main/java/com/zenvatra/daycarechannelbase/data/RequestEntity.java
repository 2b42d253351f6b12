/*
 * Item the daycare asks a parent to handle for a child, with a due date and a completed flag. It
 * is read from JSON and stored by ORMLite.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(index = true)
    public int requestId;

    @DatabaseField
    public String requestItem;

    @DatabaseField
    public String requestItemLink;

    @DatabaseField
    public String comments;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date dueDate;

    @DatabaseField
    public boolean isCompleted;

    @DatabaseField
    public boolean deleted;

    @DatabaseField
    @JsonIgnore
    public boolean isRead;

    @DatabaseField
    public String modifyDate;

    /**
     * Loaded in full on read; childId below is JSON-only.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ChildEntity child;

    public int childId;

    /**
     * Reminder state kept on the device; JSON never reads or writes these two fields.
     */
    @DatabaseField
    @JsonIgnore
    public boolean isReminderSet;

    @DatabaseField
    @JsonIgnore
    public Date reminderTime;
}
