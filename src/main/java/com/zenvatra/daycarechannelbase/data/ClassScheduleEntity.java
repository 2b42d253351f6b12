/*
 * Weekly timetable slot holding a weekday, a class and start and end times.
 * DaycareTimeDeserializer turns the times into long values. The activity appears both as a plain
 * id column and as a separate foreign link.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassScheduleEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(index = true)
    public int classScheduleId;

    /**
     * Stored straight from JSON as an int. It is separate from scheduleActivity below, which JSON
     * never sets.
     */
    @DatabaseField
    public int classScheduleActivityId;

    @DatabaseField
    public int classId;

    @DatabaseField
    public int weekday;

    @DatabaseField
    @JsonDeserialize(using = DaycareTimeDeserializer.class)
    public long startTime;

    @DatabaseField
    @JsonDeserialize(using = DaycareTimeDeserializer.class)
    public long endTime;

    @DatabaseField
    public boolean deleted;

    /**
     * Loaded in full on read because of foreignAutoRefresh.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ClassScheduleActivityEntity scheduleActivity;
}
