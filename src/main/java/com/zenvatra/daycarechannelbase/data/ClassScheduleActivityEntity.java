/*
 * A kind of scheduled class activity with a description and color. It is read from JSON and stored
 * by ORMLite, with classScheduleActivityId as its indexed server key.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassScheduleActivityEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(index = true)
    public int classScheduleActivityId;

    @DatabaseField
    public String description;

    @DatabaseField
    public String color;

    @DatabaseField
    public boolean deleted;

    @DatabaseField
    public boolean isAutoComplete;
}
