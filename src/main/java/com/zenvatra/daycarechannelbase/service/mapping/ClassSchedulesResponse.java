/*
 * Timetable payload whose two lists are parsed straight into ORMLite entity types, so the
 * entities' own annotations decide which fields are kept.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import com.zenvatra.daycarechannelbase.data.ClassScheduleActivityEntity;
import com.zenvatra.daycarechannelbase.data.ClassScheduleEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassSchedulesResponse {
    public List<ClassScheduleActivityEntity> classScheduleActivities;
    public List<ClassScheduleEntity> classSchedules;
}
