/*
 * Delivery of one text message to one child, with its read flag.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChildDeviceMessageEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(index = true)
    public int childDeviceTextMessageId;

    @DatabaseField
    public int childId;

    @DatabaseField
    public boolean isRead;

    /**
     * foreignAutoRefresh is off, so a read fills only the message's local id.
     */
    @DatabaseField(foreign = true)
    @JsonIgnore
    public TextMessageEntity textMessage;
}
