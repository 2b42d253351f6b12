/*
 * Flattened copy of one class schedule entry, built from a ClassScheduleEntity and its linked
 * schedule activity into plain public fields.
 */
package com.zenvatra.daycarechannelbase.data;

import com.zenvatra.daycarechannelbase.DaycareUtilities;

public class ClassScheduleObject {

    public ClassScheduleObject(ClassScheduleEntity entity ) {

        // entity.scheduleActivity must be non-null, otherwise reading activity.id below throws a
        // NullPointerException.
        ClassScheduleActivityEntity activity = entity.scheduleActivity;

        this.scheduleId = entity.id;
        this.scheduleActivityId = activity.id;
        // The stored weekday is converted by DaycareUtilities.toDayOfWeek before it is kept.
        this.weekday = DaycareUtilities.toDayOfWeek(entity.weekday);
        this.classId = entity.classId;
        this.startTime = entity.startTime;
        this.endTime = entity.endTime;
        this.description = activity.description;
        this.color = activity.color;
    }

    public int scheduleId;
    public int scheduleActivityId;
    public int weekday;
    public int classId;
    public long startTime;
    public long endTime;
    public String description;
    public String color;
}
