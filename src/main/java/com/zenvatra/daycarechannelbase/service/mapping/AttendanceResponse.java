/*
 * Attendance payload. Subscriptions are parsed into stored entity rows, while vacations and
 * absences are plain JSON objects with no table.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import com.zenvatra.daycarechannelbase.data.ChildSubscriptionEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttendanceResponse {
    public List<ChildSubscriptionEntity> childSubscriptions;
    public List<Vacation> vacations;
    public List<ChildAbsense> childAbsences;
}
