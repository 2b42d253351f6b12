/*
 * JSON body holding a list of pick-up records; unknown keys are skipped.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import com.zenvatra.daycarechannelbase.data.PickUpEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PickupsResponse {
    public List<PickUpEntity> pickups;
}
