/*
 * JSON body holding a list of text messages; unknown keys are skipped.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import com.zenvatra.daycarechannelbase.data.TextMessageEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TextMessagesResponse {
    public List<TextMessageEntity> textMessages;
}
