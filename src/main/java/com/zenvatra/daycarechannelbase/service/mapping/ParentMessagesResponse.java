/*
 * Message payload: answerable items and parents' replies, both parsed straight into their stored
 * entity types.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import com.zenvatra.daycarechannelbase.data.ParentMessageEntity;
import com.zenvatra.daycarechannelbase.data.ParentMessageItemEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParentMessagesResponse {
    public List<ParentMessageItemEntity> messageItems;
    public List<ParentMessageEntity> messages;
}
