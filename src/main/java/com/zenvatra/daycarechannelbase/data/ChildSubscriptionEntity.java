/*
 * A child's attendance plan, read from JSON and stored by ORMLite. It holds a date range, seven
 * weekday flags, a day count and check-in and check-out times kept as raw strings. id and isRead
 * are local only.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChildSubscriptionEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(index = true)
    public int childSubscriptionId;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date startDate;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date endDate;

    /**
     * Each weekday is its own boolean column, and numberOfDays is stored beside them as a separate
     * column.
     */
    @DatabaseField
    public boolean monday;

    @DatabaseField
    public boolean tuesday;

    @DatabaseField
    public boolean wednesday;

    @DatabaseField
    public boolean thursday;

    @DatabaseField
    public boolean friday;

    @DatabaseField
    public boolean saturday;

    @DatabaseField
    public boolean sunday;

    @DatabaseField
    public int numberOfDays;

    @DatabaseField
    public String checkInTime;

    @DatabaseField
    public String checkOutTime;

    @DatabaseField
    public boolean deleted;

    @DatabaseField
    @JsonIgnore
    public boolean isRead;

    @DatabaseField
    public String modifyDate;

    /**
     * Loaded in full on each read through foreignAutoRefresh.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ChildEntity child;

    /**
     * JSON-only id with no column; child is the stored link.
     */
    public int childId;
}
