/*
 * Activity record that is both an ORMLite table and a Jackson target. Every date is parsed by
 * DaycareDateDeSerializer, while id and isRead are local and ignored by JSON. The per-child
 * entries appear in two forms: childrenMap is the list parsed from JSON and is never stored.
 * childrenActivities is the stored set of ActivityChildEntity rows whose activity field points to
 * this row.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityEntity {

    /**
     * Local generated key, never read from JSON.
     */
    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    /**
     * Server id, indexed for lookups.
     */
    @DatabaseField(index = true)
    public int activityId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String description;

    @DatabaseField
    public String equipment;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date activityDate;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date registrationDate;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date arrivalDate;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date departureDate;

    @DatabaseField
    public double fee;

    @DatabaseField
    public boolean isCanceled;

    @DatabaseField
    public boolean deleted;

    @DatabaseField
    public String link;

    @DatabaseField
    public String activityTypeLink;

    @DatabaseField
    public String activityType;

    @DatabaseField
    public String cancelationText;

    @DatabaseField
    public int childrenAttending;

    @DatabaseField
    public int childrenNeeded;

    @DatabaseField
    public String modifyDate;

    @DatabaseField
    @JsonIgnore
    public boolean isRead;

    /**
     * eager = false: the collection runs its query only when iterated, so the database must still
     * be open at that time.
     */
    @ForeignCollectionField(eager = false)
    @JsonIgnore
    public ForeignCollection<ActivityChildEntity> childrenActivities;

    /**
     * Filled only from JSON and has no column.
     */
    public List<ActivityChildEntity> childrenMap;
}
