/*
 * Message item that parents can answer. It is read from JSON and stored by ORMLite, with
 * parentMessageItemId as its indexed server key.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParentMessageItemEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(index = true)
    public int parentMessageItemId;

    @DatabaseField
    public String text;

    @DatabaseField
    public boolean allowComments;

    /**
     * Boxed Long, so the column can hold null, unlike the primitive times in ClassScheduleEntity.
     * timezone is kept as a plain string alongside them.
     */
    @DatabaseField
    @JsonDeserialize(using = DaycareTimeDeserializer.class)
    public Long validAfter;

    @DatabaseField
    @JsonDeserialize(using = DaycareTimeDeserializer.class)
    public Long validBefore;

    @DatabaseField
    public String timezone;

    @DatabaseField
    public boolean deleted;
}
