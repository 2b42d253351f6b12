/*
 * Body carrying a comment on a message item for the listed children.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddParentMessageRequest {
    public int[] childIds;
    public int parentMessageItemId;
    public String comments;
}
