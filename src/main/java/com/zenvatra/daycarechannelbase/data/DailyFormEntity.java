/*
 * Daily report for one child with a date, title and body. It is read from JSON and stored by
 * ORMLite, and id and isRead are local only.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyFormEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    /**
     * The column is named "child" and is loaded on read. childId below comes from JSON but has no
     * column.
     */
    @DatabaseField(columnName = "child", foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ChildEntity child;

    public int childId;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date date;

    @DatabaseField
    public String title;

    @DatabaseField
    public String body;

    @DatabaseField
    @JsonIgnore
    public boolean isRead;

    @DatabaseField
    public String modifyDate;
}
