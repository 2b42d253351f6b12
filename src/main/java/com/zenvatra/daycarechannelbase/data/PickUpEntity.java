/*
 * Pick-up or drop-off record linking one child and one contact, with a date, link and action
 * string. Both links load on read, and id and isRead are local only.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PickUpEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    /**
     * Server id, indexed for lookups.
     */
    @DatabaseField(index = true)
    public int childTrackingId;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date date;

    @DatabaseField
    public String link;

    @DatabaseField
    public String action;

    @DatabaseField
    public boolean deleted;

    @DatabaseField
    @JsonIgnore
    public boolean isRead;

    @DatabaseField
    public String modifyDate;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ChildEntity child;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ContactEntity contact;

    /**
     * JSON-only ids with no columns; child and contact hold the stored links.
     */
    public int childId;

    public int contactId;
}
