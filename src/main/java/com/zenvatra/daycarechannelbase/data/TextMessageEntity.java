/*
 * Broadcast message with a title, text and date, read from JSON and stored by ORMLite. Its
 * per-child rows appear twice: childrenMap is filled only from JSON and has no column.
 * childrenMessage lazily queries the stored ChildDeviceMessageEntity rows whose textMessage points
 * to this row.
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
public class TextMessageEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(index = true)
    public int textMessageId;

    @DatabaseField
    public String title;

    @DatabaseField
    public String text;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date messageDate;

    @DatabaseField
    public boolean deleted;

    @DatabaseField
    @JsonIgnore
    public boolean isRead;

    @DatabaseField
    public String modifyDate;

    @ForeignCollectionField(eager = false)
    @JsonIgnore
    public ForeignCollection<ChildDeviceMessageEntity> childrenMessage;

    public List<ChildDeviceMessageEntity> childrenMap;
}
