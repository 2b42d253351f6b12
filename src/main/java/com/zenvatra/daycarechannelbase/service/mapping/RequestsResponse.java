/*
 * JSON body holding a list of requests; unknown keys are skipped.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import com.zenvatra.daycarechannelbase.data.RequestEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestsResponse {
    public List<RequestEntity> requests;
}
