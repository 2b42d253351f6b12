/*
 * A parent's reply to a message item, stored by ORMLite and read from JSON. Each stored link
 * (contact, parentMessageItem, children) has a JSON-only counterpart with no column (contactId,
 * parentMessageItemId, childIds). isRead and readDate come from the server, while isReadByUser is
 * a local flag that JSON ignores.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParentMessageEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(index = true)
    public int parentMessageId;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date messageDate;

    @DatabaseField
    public String comments;

    @DatabaseField
    public boolean isRead;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date readDate;

    @DatabaseField
    @JsonIgnore
    public boolean isReadByUser;

    @DatabaseField
    public boolean deleted;

    @DatabaseField
    public String modifyDate;

    /**
     * Loaded in full on read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ContactEntity contact;

    public int contactId;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ParentMessageItemEntity parentMessageItem;

    public int parentMessageItemId;

    /**
     * Lazy query over ParentMessageChildEntity rows whose parentMessage points here.
     */
    @ForeignCollectionField(eager = false)
    @JsonIgnore
    public ForeignCollection<ParentMessageChildEntity> children;

    /**
     * The child ids as they arrive in JSON; they are not stored.
     */
    public int[] childIds;
}
