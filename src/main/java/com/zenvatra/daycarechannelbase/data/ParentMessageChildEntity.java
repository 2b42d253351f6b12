/*
 * Join row tying one parent message to one child. JSON never fills either field.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParentMessageChildEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    /**
     * foreignAutoRefresh is off, so a read fills only the message's id.
     */
    @DatabaseField(foreign = true)
    @JsonIgnore
    public ParentMessageEntity parentMessage;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ChildEntity child;
}
